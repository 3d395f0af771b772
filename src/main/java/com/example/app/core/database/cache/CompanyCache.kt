package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The companies table of the local cache, filled from the COMPANIES endpoint. */
class CompanyCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "companies",
)
