package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.PredefinedProjectProvider
import core.datalayer.DataCache

/** The predefined_project table of the local cache, filled from the PREDEFINED_PROJECT endpoint. */
class PredefinedProjectCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "predefined_project",
), PredefinedProjectProvider
