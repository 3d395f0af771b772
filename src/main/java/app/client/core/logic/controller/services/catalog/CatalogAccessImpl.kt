package app.client.core.logic.controller.services.catalog

import app.analytics2.AppController
import app.client.core.logic.controller.services.shared.AppCache
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Access to the catalogs through the app-wide values of [appCache]. */
class CatalogAccessImpl(val appCache: AppCache) : CatalogAccess {

    override fun getConfiguration(instanceId: Long, includeVariants: Boolean): Configuration? {
        val configurations = AppController.instance?.projectState?.project?.allConfigurations() ?: return null
        val candidates = if (includeVariants) configurations + configurations.flatMap { it.variants } else configurations
        return candidates.find { it.instanceId() == instanceId }
    }
}
