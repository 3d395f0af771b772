package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.AssemblyThemeLinksProvider
import core.datalayer.DataCache

/** The assembly_theme_links table of the local cache, filled from the ASSEMBLY_THEME_LINKS endpoint. */
class AssemblyThemeLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "assembly_theme_links",
), AssemblyThemeLinksProvider
