package app.ui.visualization.callbacks

import app.analytics2.AppController
import app.forms.ProjectFormData
import app.project.ui.updateCreationInfo
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Saves the edited project name, customer name and login from the form fields.
 */
class ProjectEditCallback(private val companion: ToolProjectMenu) :
    (ToolProjectMenu.ViewHolder) -> Unit {
    override fun invoke(holder: ToolProjectMenu.ViewHolder) {
        // Runs only when edition mode is on and the menu type is an edition menu.
        if (AppController.instance.isEditionMode && ToolProjectMenu.readMenuType(companion).isEdition) {
            val data: ProjectFormData = ProjectFormData()
            val project: Project = ToolProjectMenu.getProjectModel(companion).coreProject
            updateCreationInfo(data, project, holder.editTexts)
            // An invalid form leaves the project unchanged and unsaved.
            if (data.valid) {
                ToolProjectMenu.getProjectModel(companion).coreProject.name = data.name
                // Each category keeps a single tag, so the new value takes the place of any
                // previous one.
                ToolProjectMenu.getProjectModel(companion).coreProject.replaceUniqueTagOfCategory(
                    data.customerName, LocalTag.ProjectTagCategory.CUSTOMER_NAME
                )
                ToolProjectMenu.getProjectModel(companion).coreProject.replaceUniqueTagOfCategory(
                    data.login, LocalTag.ProjectTagCategory.USER_LOGIN
                )
                // Throws if appProjectController is null when the project is saved.
                companion.appProjectController!!.projectStore()
                    .save(ToolProjectMenu.getProjectModel(companion).coreProject)
            }
        }
    }
}
