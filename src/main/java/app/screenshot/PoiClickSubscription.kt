/*
 * Subscribes at construction to POI clicks, maps each one through the mapper and delivers the
 * results on the main thread until dispose.
 */
package app.screenshot

import app.analytics2.AppController
import app.configurator.model.ConfiguratorCache
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import engine.scene.SceneBridge
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable

/** Listens, for a configurator session, to the POIs tapped in the scene: each becomes the information panel. */
class PoiClickSubscription(val controller: ConfiguratorCache) {
    val handler get() = AppController.implementation

    /**
     * BUFFER queues every click while the mapper is busy, and concatMap runs one mapped stream at
     * a time, so panels follow click order; an error ends the subscription.
     */
    private val disposable = SceneBridge.poiClicks.toFlowable(BackpressureStrategy.BUFFER)
        .concatMap { @Suppress("UNCHECKED_CAST") (PointOfInformationMapper(this).apply(it) as Flowable<PointOfInformation>) }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(PointOfInformationConsumer(this), ConfigurationErrorConsumer(this))

    fun dispose() = disposable.dispose()
}
