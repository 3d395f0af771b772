package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.LangProvider
import core.datalayer.DataCache

/** The langs table of the local cache, filled from the LANGS endpoint. */
class LangCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "langs",
), LangProvider
