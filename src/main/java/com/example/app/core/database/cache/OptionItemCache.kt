package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.OptionItemsProvider
import core.datalayer.DataCache

/** The option_item table of the local cache, filled from the OPTION_ITEM endpoint. */
class OptionItemCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "option_item",
), OptionItemsProvider
