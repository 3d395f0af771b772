package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The pois table of the local cache, filled from the POIS endpoint. */
class PoiCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "pois",
    "catalog_id INTEGER",
    "name TEXT",
    "description TEXT",
    "photo_id INTEGER",
)
