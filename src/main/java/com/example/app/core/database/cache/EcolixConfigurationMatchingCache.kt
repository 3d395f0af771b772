package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The ecolix_configuration_matching table of the local cache, filled from the ECOLIX_CONFIGURATION_MATCHING endpoint. */
class EcolixConfigurationMatchingCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "ecolix_configuration_matching",
)
