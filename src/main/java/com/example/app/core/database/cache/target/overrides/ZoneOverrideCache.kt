package com.example.app.core.database.cache.target.overrides

import app.cache.manager.CacheManager
import com.example.app.core.database.cache.Cache
import com.example.app.core.datalayer.providers.cache.target.overrides.ZoneOverridesProvider
import core.datalayer.DataCache

/** The zone_overrides table of the local cache, filled from the ZONE_OVERRIDES endpoint. */
class ZoneOverrideCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "zone_overrides",
), ZoneOverridesProvider
