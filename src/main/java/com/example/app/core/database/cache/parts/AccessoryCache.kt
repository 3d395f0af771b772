package com.example.app.core.database.cache.parts

import app.cache.manager.CacheManager
import com.example.app.core.database.cache.Cache
import com.example.app.core.datalayer.providers.cache.AccessoriesProvider
import core.datalayer.DataCache

/** The accessories table of the local cache, filled from the ACCESSORIES endpoint. */
class AccessoryCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "accessories",
    "name TEXT",
    "price REAL",
    "has_shades INTEGER",
    "shade_opacity INTEGER",
), AccessoriesProvider
