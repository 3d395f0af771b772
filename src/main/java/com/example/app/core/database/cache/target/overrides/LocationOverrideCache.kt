package com.example.app.core.database.cache.target.overrides

import app.cache.manager.CacheManager
import com.example.app.core.database.cache.Cache
import com.example.app.core.datalayer.providers.cache.target.overrides.LocationOverridesProvider
import core.datalayer.DataCache

/** The location_overrides table of the local cache, filled from the LOCATION_OVERRIDES endpoint. */
class LocationOverrideCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "location_overrides",
), LocationOverridesProvider
