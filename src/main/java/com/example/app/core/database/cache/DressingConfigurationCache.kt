package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The dressing_configuration table of the local cache, filled from the DRESSING_CONFIGURATION endpoint. */
class DressingConfigurationCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "dressing_configuration",
)
