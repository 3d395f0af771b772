/*
 * Keeps only one pending request, and a new launch replaces the one before it.
 */
package app.internal.configurator.core.services.util

import app.configurator.ConfiguratorHost
import app.internal.configurator.core.services.project.ProjectRequest
import core.datalayer.DataCache

/**
 * Hands a [ProjectRequest] to the 3D configurator: the configurator reads [pending] when it
 * opens, and its host launches its screen from the activity on screen.
 */
object ProjectLauncher {
    var pending: ProjectRequest? = null

    @JvmStatic
    fun launch(request: ProjectRequest) {
        // A product opens in the mode that the settings choose for its catalog.
        request.furniture?.let { DataCache.instance.getCatalogs().byId(it.catalogId()) }?.let { request.mode = ModeResolver.modeOf(it) }
        pending = request
        // The host must exist: if ConfiguratorHost.instance is null, this throws a
        // NullPointerException, and pending has already been set by then.
        ConfiguratorHost.instance!!.launchConfigurator()
    }
}
