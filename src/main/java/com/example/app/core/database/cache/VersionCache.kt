package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.VersionProvider
import core.datalayer.DataCache

/** The version table of the local cache, filled from the VERSION endpoint. */
class VersionCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "version",
), VersionProvider
