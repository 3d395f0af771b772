package com.example.app.core.database.cache.parts

import app.cache.manager.CacheManager
import com.example.app.core.database.cache.Cache
import com.example.app.core.datalayer.providers.cache.ShadesProvider
import core.datalayer.DataCache

/** The shades table of the local cache, filled from the SHADES endpoint. */
class ShadeCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "shades",
    "name TEXT",
    "reference TEXT",
    "price REAL",
    "category_id INTEGER",
), ShadesProvider
