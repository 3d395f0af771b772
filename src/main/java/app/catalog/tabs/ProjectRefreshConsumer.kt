package app.catalog.tabs

import com.talrerel.osmose.core.logic.controller.AppController
import io.reactivex.rxjava3.functions.Consumer

/**
 * On each deleted id, tells listeners first, then drops the project from the sync cache when
 * syncing is on.
 */
class ProjectRefreshConsumer<T>(val holder: ProjectLoader) : Consumer<Long> {
    override fun accept(id: Long) {
        for (listener in holder.holder.outer.callbacks.listeners)
            listener.onProjectDeleted(holder.project)
        if (AppController.syncCache().isEnabled()) {
            AppController.syncCache().client().removeProject(id)
        }
    }
}
