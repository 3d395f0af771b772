/*
 * Fills items with recap entries for the manager's selected configurations. It gives the project
 * info a name if it has none and attaches that info to the project state. It then turns each
 * selected configuration id into a ProjectRecapView over a project copy, groups the views by
 * project, and appends all their items.
 */
package app.catalog.tabs

import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import app.client.main.shared.domain.generation.mail.CartContentGeneratorImpl
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import io.reactivex.rxjava3.functions.Action

class ProjectRecapBuilder(
        val manager: ChooserHolder,
        val items: MutableList<Any>
) : Action {

    override fun run() {
        with(manager) {
            projectInfo.apply {
                // An empty name is replaced by the my_project string before the info reaches the
                // state.
                rename(if (name.isEmpty()) ScreenHelpers.getControllerString(manager, R.string.my_project) else name)
            }
            projectState!!.withInfo(projectInfo).apply {
                // Only entries whose second component is true are kept, and each key's
                // instanceId() becomes the lookup id.
                val configurationIds = configurations().filter { (_, selected) -> selected }
                        .map { it.key.instanceId() }

                val recaps = CartContentGeneratorImpl.groupByProject(project.copy().let { projectCopy ->
                    configurationIds.mapNotNull {
                        // Ids with no configuration are skipped.
                        projectCopy.configuration(it)?.let {
                            ProjectRecapView(it, 1, projectCopy)
                        }
                    }
                })

                // items is appended to, not cleared, so any existing entries stay ahead of the new
                // ones.
                items.addAll(recaps.flatMap { it.items() })
            }
        }
    }
}
