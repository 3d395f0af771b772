package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.PriceConfigurationsProvider
import core.datalayer.DataCache

/** The price_configuration table of the local cache, filled from the PRICE_CONFIGURATION endpoint. */
class PriceConfigurationCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "price_configuration",
), PriceConfigurationsProvider
