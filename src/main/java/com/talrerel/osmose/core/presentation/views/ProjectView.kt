/*
 * Declares the project-saving calls: a notice that the project was saved, creation from the user's
 * info, and showing the creation form.
 */
package com.talrerel.osmose.core.presentation.views

import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.presentation.state.ProjectCreationInfo

/** The saving of the configurator's project. */
interface ProjectView {
    fun onProjectSaved(captureProject: Project)
    fun createProject(creationInfo: ProjectCreationInfo)
    fun showProjectCreation()
}
