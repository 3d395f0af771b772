package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The assembly_links table of the local cache, filled from the ASSEMBLY_LINKS endpoint. */
class AssemblyLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "assembly_links",
)
