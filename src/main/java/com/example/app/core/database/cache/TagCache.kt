package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The tags table of the local cache, filled from the TAGS endpoint. */
class TagCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "tags",
)
