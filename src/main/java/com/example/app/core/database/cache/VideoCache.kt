package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The videos table of the local cache, filled from the VIDEOS endpoint. */
class VideoCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "videos",
    "name TEXT",
    "url TEXT",
)
