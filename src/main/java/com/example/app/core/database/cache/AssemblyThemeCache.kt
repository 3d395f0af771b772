/*
 * Keeps the assembly themes table with an accessory_config text column, and answers which
 * AccessoryConfig a theme id uses.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.AssemblyThemesProvider
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import core.datalayer.DataCache

/** The assembly_themes table of the local cache, filled from the ASSEMBLY_THEMES endpoint. */
class AssemblyThemeCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "assembly_themes",
    "accessory_config TEXT",
), AssemblyThemesProvider {
    /**
     * Takes the first row with that _id and compares the stored text to the enum names exactly. A
     * missing row, a null column or an unknown name all give NO_CONFIG.
     */
    override fun accessoryConfig(id: Long): AccessoryConfig =
        rows("_id = ?", id).firstOrNull()?.get("accessory_config")
            ?.let { value -> AccessoryConfig.values().firstOrNull { it.name == value } } ?: AccessoryConfig.NO_CONFIG
}
