package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.CollectionsProvider
import core.datalayer.DataCache

/** The collections table of the local cache, filled from the COLLECTIONS endpoint. */
class CollectionCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "collections",
    "name TEXT",
    "catalog_id INTEGER",
), CollectionsProvider
