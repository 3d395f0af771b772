package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.StructuresProvider
import core.datalayer.DataCache

/** The structures table of the local cache, filled from the STRUCTURES endpoint. */
class StructureCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "structures",
), StructuresProvider
