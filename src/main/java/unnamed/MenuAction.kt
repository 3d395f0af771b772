/*
 * Dispatches one project-menu button by its action code, working on the menu's current project
 * model. Codes 0, 2, 3 and 4 open a source section on the menu, while 5 and the delete codes
 * change the project itself.
 */
package unnamed

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu.ProjectSource
import com.talrerel.osmose.core.presentation.registry.Presenters

/**
 * The project menu's project buttons, by [action]: 0 and 4 duplicate, 1 and 6 delete, 2 save, 3 new
 * (a project from scratch), 5 reset (the furniture taken out).
 */
class MenuAction(private val action: Int, private val menu: ToolProjectMenu) : View.OnClickListener {
    override fun onClick(v: View) {
        val state = menu.projectModel
        when (action) {
            0, 4 -> menu.addSourceSection(ProjectSource.DUPLICATE)
            2 -> menu.addSourceSection(ProjectSource.BASIC)
            3 -> menu.addSourceSection(ProjectSource.FROM_SCRATCH)
            // toList() copies the configurations first, so removing each one from the session does
            // not change the collection being walked.
            5 -> state.project.allConfigurations().toList().forEach { Presenters.configurator().session().remove(it) }
            // Once the store confirms the delete, the in-memory project is reset to id 0 and
            // marked unsaved.
            1, 6 -> menu.appProjectController!!.projectStore().deleteProjects(listOf(state.project.id())).subscribe {
                state.project.setId(0)
                state.setSaved(false)
            }
        }
    }
}
