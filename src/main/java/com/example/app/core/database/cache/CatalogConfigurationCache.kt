package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The catalog_configurations table of the local cache, filled from the CATALOG_CONFIGURATIONS endpoint. */
class CatalogConfigurationCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "catalog_configurations",
)
