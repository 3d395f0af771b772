/*
 * After a deletion emits an id, notifies every ProjectDeletionListener on the outer controller
 * with the deleted project. When the sync cache is enabled, it also removes that id from the sync
 * client.
 */
package app.catalog.tabs

import app.analytics2.AppController
import com.talrerel.osmose.android.interfaces.controllers.ProjectDeletionListener
import io.reactivex.rxjava3.functions.Consumer

class ProjectRefreshConsumer<T>(val holder: ProjectLoader) : Consumer<Long> {
    override fun accept(id: Long) {
        for (listener in holder.holder.outer.listenersOf<ProjectDeletionListener>())
            listener.onProjectDeleted(holder.project)
        if (AppController.syncCache().isEnabled()) {
            AppController.syncCache().client().removeProject(id)
        }
    }
}
