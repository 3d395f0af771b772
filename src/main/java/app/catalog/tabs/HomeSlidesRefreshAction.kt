/*
 * Reads the slides through the home controller's readSlides at subscription, with no subscribeOn,
 * so the read runs on the calling thread; the list is flattened into single slides, each delivered
 * on the main thread, and completion follows the last one.
 */
package app.catalog.tabs

import com.talrerel.osmose.android.activities.controllers.HomeControllerImpl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Action

/**
 * The home controller's slide refresh: reads the slides of the cache, collects each on the main
 * thread, then makes the first one current and tells the listeners; a loading error shows to the user.
 */
class HomeSlidesRefreshAction(val outer: HomeControllerImpl) : Action {
    override fun run() {
        Flowable.fromCallable(outer::readSlides)
            .flatMapIterable { it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(HomeSlideCollector(this), ErrorDisplayHandler(this), ListenersNotifier(this))
    }
}
