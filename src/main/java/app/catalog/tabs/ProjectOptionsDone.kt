/*
 * Completion step of an options preparation, passing its built rows to the recap controller's
 * onPrepared.
 */
package app.catalog.tabs

import io.reactivex.rxjava3.functions.Action

/** The recap rows of the options are built: the recap controller hands them on. */
class ProjectOptionsDone(private val preparation: ProjectOptionsPreparation) : Action {
    override fun run() = preparation.manager.onPrepared(preparation.items)
}
