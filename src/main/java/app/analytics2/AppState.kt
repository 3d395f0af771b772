/*
 * Read-only accessors that fetch the current values on every access instead of holding them.
 */
package app.analytics2

import app.client.core.logic.controller.services.grid.GridCacheInterface
import app.configurator.ConfiguratorHost
import app.suite.client.shared.model.features.sending.CachedCatalog

/** The app's state that the web cart reads: the host's sender style and the grid cache. */
object AppState {
    /**
     * Throws if no ConfiguratorHost instance exists yet, because of the non-null assertion.
     */
    val cachedCatalog: CachedCatalog get() = ConfiguratorHost.instance!!.senderStyle

    val gridCache: GridCacheInterface get() = AppController.gridCache
}
