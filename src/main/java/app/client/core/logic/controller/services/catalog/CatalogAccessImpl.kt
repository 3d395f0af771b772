/*
 * Gives catalog access through the app controller's open project and the project data layer of the
 * data cache. Looking up a configuration reads the open project. Deleting and emptying projects go
 * through the stored project data. appCache is kept, but none of these methods reads it.
 */
package app.client.core.logic.controller.services.catalog

import app.analytics2.AppController
import app.client.core.logic.controller.services.shared.AppCache
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import core.datalayer.DataCache
import core.datalayer.local.ProjectData

/** Access to the catalogs through the app-wide values of [appCache]. */
class CatalogAccessImpl(val appCache: AppCache) : CatalogAccess {

    override fun getConfiguration(instanceId: Long, includeVariants: Boolean): Configuration? {
        // If there is no app controller, no project state or no project, the lookup returns null
        // instead of failing.
        val configurations = AppController.instance?.projectState?.project?.allConfigurations() ?: return null
        // With variants, the list holds the top-level configurations first and then each one's
        // variants in order, so the first match by instance id wins.
        val candidates = if (includeVariants) configurations + configurations.flatMap { it.variants } else configurations
        return candidates.find { it.instanceId() == instanceId }
    }

    /**
     * The PROJECTS layer must hold a ProjectData, or this cast throws.
     */
    private fun projects() = DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData

    /**
     * Projects are deleted by id, and the returned disposable lets the caller stop the deletion.
     */
    override fun deleteProjects(projects: Collection<Project>) =
        projects().deleteProjects(projects.map { it.id() }).subscribe()

    override fun emptyProject(project: Project, isAdmin: Boolean) {
        // The list is copied first so that removing configurations does not change the collection
        // being iterated.
        project.allConfigurations().toList().forEach { project.removeConfiguration(it) }
        // The save runs only after every configuration is removed, so the stored project has none.
        projects().saveProject(project)
    }

    override fun saveProjectScreenshot(file: java.io.File, option: app.view.options.ChooserOption) {
        // Only the file's path is recorded on the open project.
        AppController.instance().project().mainPhotoPath = file.path
    }
}
