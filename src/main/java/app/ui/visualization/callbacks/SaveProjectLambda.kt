/*
 * Builds a CreationInfo from the menu's project and the holder's edit texts and names it by the
 * project source. It then either creates a new project or saves one under the new name through the
 * project manager. The menu is cleared before anything else.
 */
package app.ui.visualization.callbacks

import app.core.model.creation.CreationInfo
import app.project.ui.updateCreationInfo
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.poldem.noeme.R

class SaveProjectLambda(private val menu: ToolProjectMenu,
                        private val mode: ToolProjectMenu.ProjectSource): (ToolProjectMenu.ViewHolder) -> Unit {

    override fun invoke(holder: ToolProjectMenu.ViewHolder) {
        menu.clearMenu()
        CreationInfo().apply {
            updateCreationInfo(this, menu.projectModel.project, holder.editTexts)

            // Compute name.
            val projectName = StringBuilder().apply {
                // FROM_SCRATCH uses the localized my_project text. Other modes reuse the
                // CreationInfo name filled by updateCreationInfo, since StringBuilder has no name
                // of its own.
                if (mode == ToolProjectMenu.ProjectSource.FROM_SCRATCH) {
                    append(ScreenHelpers.getScreenString(holder, R.string.my_project))
                } else {
                    append(name)
                }
                // DUPLICATE then appends a space and the copy_parenthesis text. For example, a
                // name X becomes X, a space and that suffix.
                if (mode == ToolProjectMenu.ProjectSource.DUPLICATE) {
                    append(" ").append(menu.getString(R.string.copy_parenthesis))
                }
            }.toString()

            setName(projectName)
            // Only FROM_SCRATCH creates a project; every other source, DUPLICATE included, goes
            // through saveProjectAs. appProjectController!! throws if it is unset.
            if (mode == ToolProjectMenu.ProjectSource.FROM_SCRATCH) {
                menu.appProjectController!!.projectManager().createProject(menu.projectModel, this)
            } else {
                menu.appProjectController!!.projectManager().saveProjectAs(menu.projectModel, this)
            }
        }
    }
}
