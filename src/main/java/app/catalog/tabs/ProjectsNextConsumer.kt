/*
 * Success callback of the project list load.
 */
package app.catalog.tabs

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/** The loaded projects become the controller's list, and its project listeners are told. */
class ProjectsNextConsumer(private val loader: ProjectsLoader) : Consumer<List<Project>> {
    override fun accept(loaded: List<Project>) {
        val controller = loader.owner.outer
        controller.projects = loaded
        // The list is replaced first, so each listener reading the controller's projects during
        // updateProjects sees the new one.
        for (listener in controller.listeners.projects) listener.updateProjects(false)
    }
}
