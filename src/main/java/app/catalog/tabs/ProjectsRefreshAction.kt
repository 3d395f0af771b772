/*
 * When a deletion completes, clears the outer controller's selected project and has the activity
 * refresh its PROJECTS listeners.
 */
package app.catalog.tabs

import app.analytics2.RefreshTarget as Refreshable
import io.reactivex.rxjava3.functions.Action

class ProjectsRefreshAction(val loader: ProjectLoader) : Action {
    override fun run() {
        val holder = loader.holder.outer
        holder.selectedProject = null
        holder.activity!!.refreshListeners(Refreshable.PROJECTS)
    }
}
