/*
 * Maps the version table's flags and marker URLs onto the cache base, and hands VersionProvider
 * the table's first row as a column-to-value map.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.VersionProvider
import core.datalayer.DataCache

/** The version table of the local cache, filled from the VERSION endpoint. */
class VersionCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "version",
    "main_catalog_id INTEGER",
    "display_advanced_settings INTEGER",
    "enable_pro_app INTEGER",
    "is_frozen INTEGER",
    "cart_enabled INTEGER",
    "product_count_enabled INTEGER",
    "composition_limit INTEGER",
    "marker_url TEXT",
    "displayed_marker_url TEXT",
), VersionProvider {
    /**
     * Only the first row counts, so any further rows are ignored; an empty table gives null rather
     * than an empty map.
     */
    override fun version(): Map<String, Any?>? = rows().firstOrNull()
}
