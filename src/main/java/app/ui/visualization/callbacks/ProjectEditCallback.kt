/*
 * Writes edits from a project menu's text fields back to its project, only in edition mode with an
 * edition menu type. updateCreationInfo fills a fresh CreationInfo from the project and the
 * fields. A valid result sets the name, replaces the single customer and login tags of their
 * categories, then saves.
 */
package app.ui.visualization.callbacks

import app.analytics2.AppController
import app.core.model.creation.CreationInfo
import app.project.ui.updateCreationInfo
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectEditCallback(private val companion: ToolProjectMenu) :
    (ToolProjectMenu.ViewHolder) -> Unit {
    override fun invoke(holder: ToolProjectMenu.ViewHolder) {
        if (AppController.instance().isEditionMode && companion.menuType.isEdition) {
            val data = CreationInfo()
            val project: Project = companion.projectModel.project
            updateCreationInfo(data, project, holder.editTexts)
            // Invalid input leaves the project unchanged and unsaved.
            if (data.valid) {
                companion.projectModel.project.setName(data.name)
                companion.projectModel.project.replaceUniqueTagOfCategory(
                    data.customerTag, LocalTag.ProjectTagCategory.CUSTOMER_NAME
                )
                companion.projectModel.project.replaceUniqueTagOfCategory(
                    data.loginTag, LocalTag.ProjectTagCategory.USER_LOGIN
                )
                // appProjectController must be set by now, or the !! throws.
                companion.appProjectController!!.projectStore()
                    .saveProject(companion.projectModel.project)
            }
        }
    }
}
