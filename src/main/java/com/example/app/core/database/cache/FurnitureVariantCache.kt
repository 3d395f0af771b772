package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The furniture_variants table of the local cache, filled from the FURNITURE_VARIANTS endpoint. */
class FurnitureVariantCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "furniture_variants",
)
