/*
 * Completion step of a project preparation, passing its built rows to the recap controller's
 * onPrepared.
 */
package app.catalog.tabs

import io.reactivex.rxjava3.functions.Action

/** The recap rows of the project are built: the recap controller hands them on. */
class ProjectPreparationDone(private val preparation: ProjectPreparation) : Action {
    override fun run() = preparation.manager.onPrepared(preparation.items)
}
