/*
 * Builds labelled strings naming a project: its id and name first, then one furniture id per basic
 * configuration.
 */
package core.model.errors

import com.talrerel.osmose.core.model.objects.runtime.Project

/** What tells a project apart in an error trace: its id, its name and its furnitures. */
class ProjectErrorDetails(private val project: Project) {
    fun identifiers(): List<String> =
        listOf("project ${project.id()}", "name ${project.name()}") +
            project.basicConfigurations().map { "furniture ${it.furniture().id()}" }
}
