/*
 * Loads projects by wrapping a ProjectsEmitter over the PROJECTS data layer in a Flowable. Items
 * are produced on the computation scheduler and delivered on the main thread to the next, error
 * and completion handlers built around this loader. The returned Disposable lets the caller stop
 * loading.
 */
package app.catalog.tabs

import core.datalayer.DataCache
import core.datalayer.DataCache.DataLayerType
import core.datalayer.local.ProjectData
import core.datalayer.local.ProjectsEmitter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectsLoader(val owner: ProjectRefreshHolder) : Function0<Disposable> {
    override fun invoke(): Disposable {
        val data = DataCache.instance!!.getData(DataLayerType.PROJECTS)
        val emitter = ProjectsEmitter(data as ProjectData, true)
        // BUFFER keeps every emitted item until the main thread consumes it, rather than dropping
        // any.
        return Flowable.create(emitter, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ProjectsNextConsumer(this),
                        ProjectsErrorConsumer(this),
                        ProjectsCompleteAction(this)
                )
    }
}
