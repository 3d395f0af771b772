package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.OptionsProvider
import core.datalayer.DataCache

/** The options table of the local cache, filled from the OPTIONS endpoint. */
class OptionCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "options",
), OptionsProvider
