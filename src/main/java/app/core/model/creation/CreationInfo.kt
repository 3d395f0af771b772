/*
 * Holds the form's values for a project. loadProject fills them from an existing project and
 * clears changed. Nothing in this class sets changed to true, so the code that edits the values
 * must set it. valid is false for a blank name, such as one of only spaces.
 */
package app.core.model.creation

import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

/** What the project form gives a project: its name and its customer and login tags, and whether that changed it. */
class CreationInfo {
    var name: String = ""
        private set
    var customerTag: LocalTag? = null
    var loginTag: LocalTag? = null
    var changed = false

    /** A project needs a name. */
    val valid: Boolean get() = name.isNotBlank()

    fun setName(name: String) {
        this.name = name
    }

    /** Starts from the values of [project]. */
    fun loadProject(project: Project) {
        name = project.name()
        customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        loginTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
        // A freshly loaded project counts as unchanged, even if it replaced values that had been
        // edited.
        changed = false
    }
}
