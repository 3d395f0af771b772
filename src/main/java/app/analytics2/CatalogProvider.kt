/*
 * Wraps the data cache's main catalog in a new CachedCatalog on every call, for callers that have
 * nothing cached.
 */
package app.analytics2

import app.client.core.logic.controller.services.catalog.CachedCatalog
import core.datalayer.DataCache

/** Gives the catalog to show when none is cached: the main one. */
object CatalogProvider {
    @JvmStatic
    fun provider(): CachedCatalog = CachedCatalog(DataCache.instance.getCatalogs().findMainCatalog(false))
}
