package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ZonesProvider
import core.datalayer.DataCache

/** The zones table of the local cache, filled from the ZONES endpoint. */
class ZoneCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "zones",
), ZonesProvider
