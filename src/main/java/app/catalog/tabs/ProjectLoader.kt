/*
 * Deletes one project through the PROJECTS data layer and returns the subscription's Disposable,
 * with results observed on the main thread. On success, deletion listeners are notified. On error,
 * the failure is reported and the selection cleared. On completion, the selection is cleared and
 * project listeners are refreshed.
 */
package app.catalog.tabs

import com.google.common.collect.Lists
import core.datalayer.DataCache
import core.datalayer.DataCache.DataLayerType
import core.datalayer.local.ProjectData
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class ProjectLoader(val project: Project, val holder: ProjectRefreshHolder) : Function0<Disposable> {
    override fun invoke(): Disposable {
        val data = DataCache.instance.getData(DataLayerType.PROJECTS) as ProjectData
        return data
                .deleteProjects(Lists.newArrayList(project.id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ProjectRefreshConsumer<Any>(this),
                        ProjectDeleteErrorHandler<Any>(this),
                        ProjectsRefreshAction(this)
                )
    }
}
