package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.AssemblyThemesProvider
import core.datalayer.DataCache

/** The assembly_themes table of the local cache, filled from the ASSEMBLY_THEMES endpoint. */
class AssemblyThemeCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "assembly_themes",
), AssemblyThemesProvider
