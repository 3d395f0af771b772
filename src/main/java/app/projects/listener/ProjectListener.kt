/*
 * Callbacks a project card uses to ask its host to edit, open, delete after confirmation, or
 * visualize a project.
 */
package app.projects.listener

import com.talrerel.osmose.core.model.objects.runtime.Project

/** The actions of a project card. */
interface ProjectListener {
    fun editProject(project: Project, position: Int)
    fun openProject(project: Project, position: Int)
    fun confirmDeleteProject(project: Project, position: Int)
    fun visualizeProject(project: Project)
}
