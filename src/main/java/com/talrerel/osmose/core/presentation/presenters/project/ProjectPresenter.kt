package com.talrerel.osmose.core.presentation.presenters.project

import app.analytics2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.presentation.state.ProjectCreationInfo
import com.talrerel.osmose.core.presentation.state.ProjectState
import com.talrerel.osmose.core.presentation.views.FinalizeView

/** Opens, creates and finalizes the configurator's projects. */
class ProjectPresenter {
    /** The last destination a finalize asked for, with its input. */
    var lastDestination: Pair<Destination, FinalizeView.Input>? = null
        private set

    fun open(destination: Destination, input: FinalizeView.Input) {
        lastDestination = destination to input
    }

    /** Makes [project] the configurator's open project. */
    fun openProject(project: Project) {
        AppController.instance().projectState = ProjectState(project).also { it.setSaved(true) }
    }

    /** Names the project of [state] after [info] and marks it saved. */
    fun createProject(state: ProjectState, info: ProjectCreationInfo) {
        state.project.setName(info.name)
        state.setSaved(true)
    }
}
