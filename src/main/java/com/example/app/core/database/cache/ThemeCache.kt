/*
 * Maps the themes table, with its name and shade_config columns, onto the cache base, and answers
 * ThemesProvider's shade-config lookups from it.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ThemesProvider
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import core.datalayer.DataCache

/** The themes table of the local cache, filled from the THEMES endpoint. */
class ThemeCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "themes",
    "name TEXT",
    "shade_config TEXT",
), ThemesProvider {
    /**
     * Takes the first row with this _id and matches its shade_config text exactly against the
     * ShadeConfig constant names; a missing row, a null value or an unmatched name yields
     * NO_CONFIG.
     */
    override fun shadeConfig(id: Long): ShadeConfig =
        rows("_id = ?", id).firstOrNull()?.get("shade_config")
            ?.let { value -> ShadeConfig.values().firstOrNull { it.name == value } } ?: ShadeConfig.NO_CONFIG
}
