package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ZoneLinksProvider
import core.datalayer.DataCache

/** The zone_links table of the local cache, filled from the ZONE_LINKS endpoint. */
class ZoneLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "zone_links",
), ZoneLinksProvider
