package app.client.core.logic.controller.services.catalog

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Access to the catalogs and to the open project, as the app controller exposes it. */
interface CatalogAccess {
    /** The configuration of the open project with that instance id, or among their variants when [includeVariants]. */
    fun getConfiguration(instanceId: Long, includeVariants: Boolean): Configuration?
}
