package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.EcolixOptionsProvider
import core.datalayer.DataCache

/** The ecolix_options table of the local cache, filled from the ECOLIX_OPTIONS endpoint. */
class EcolixOptionCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "ecolix_options",
), EcolixOptionsProvider
