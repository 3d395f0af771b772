/*
 * Routes a finalize to the configurator's view, which it finds through the Presenters registry,
 * and replaces or renames the project state that AppController holds. open records the request
 * first, then shows the recap and, for a sending, starts it. Nothing happens on screen when the
 * view is absent or lacks the interface.
 */
package com.talrerel.osmose.core.presentation.presenters.project

import app.analytics2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.presentation.state.ProjectCreationInfo
import com.talrerel.osmose.core.presentation.state.ProjectState
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.views.FinalizeView
import com.talrerel.osmose.core.presentation.views.RecapView

/** Opens, creates and finalizes the configurator's projects. */
class ProjectPresenter {
    /** The last destination a finalize asked for, with its input. */
    var lastDestination: Pair<Destination, FinalizeView.Input>? = null
        private set

    /** Opens the cart's recap for the cart, else the sending recap; a sending goes on to the sender. */
    fun open(destination: Destination, input: FinalizeView.Input) {
        // Recorded before the view is checked, so it is kept even when no view is attached.
        lastDestination = destination to input
        val view = Presenters.configurator().view
        // CART gives the cart recap; SEND and EXPORT both give the order recap.
        val style = if (destination == Destination.CART) RecapView.Style.CART_RECAP else RecapView.Style.ORDER_RECAP
        (view as? RecapView)?.run { hideRecap(style); showRecap(style) }
        // The project state is read only when the view is a FinalizeView, because a safe call
        // skips its arguments.
        if (destination == Destination.SEND) (view as? FinalizeView)?.sendProject(Presenters.configurator().data().projectState, input)
    }

    /** Makes [project] the configurator's open project. */
    fun openProject(project: Project) {
        // Replaces any open state with a fresh one for project, already marked saved.
        AppController.instance().projectState = ProjectState(project).also { it.setSaved(true) }
    }

    /** Names the project of [state] after [info] and marks it saved. */
    fun createProject(state: ProjectState, info: ProjectCreationInfo) {
        state.project.setName(info.name)
        state.setSaved(true)
    }
}
