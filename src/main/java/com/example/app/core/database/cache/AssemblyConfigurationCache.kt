package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The assembly_configurations table of the local cache, filled from the ASSEMBLY_CONFIGURATIONS endpoint. */
class AssemblyConfigurationCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "assembly_configurations",
)
