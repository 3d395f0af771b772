package app.client.core.logic.controller.services.catalog

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.disposables.Disposable

/** Access to the catalogs and to the open project, as the app controller exposes it. */
interface CatalogAccess {
    /** The configuration of the open project with that instance id, or among their variants when [includeVariants]. */
    fun getConfiguration(instanceId: Long, includeVariants: Boolean): Configuration?

    /** Deletes [projects] from the device. */
    fun deleteProjects(projects: Collection<Project>): Disposable

    /** Removes the furnitures of [project] and stores it; [isAdmin] tells that an administrator asked. */
    fun emptyProject(project: Project, isAdmin: Boolean)

    /** Keeps [file], a screenshot of the configurator taken for [option], as the open project's picture. */
    fun saveProjectScreenshot(file: java.io.File, option: app.view.options.ChooserOption)
}
