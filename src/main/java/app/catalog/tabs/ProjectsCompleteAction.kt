/*
 * Completion callback of the project list load; the list itself comes through
 * ProjectsNextConsumer.
 */
package app.catalog.tabs

import io.reactivex.rxjava3.functions.Action

/** The projects' stream has nothing to do when it ends. */
class ProjectsCompleteAction(private val loader: ProjectsLoader) : Action {
    override fun run() = Unit
}
