package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.PriceConfigurationLinksProvider
import core.datalayer.DataCache

/** The price_configuration_link table of the local cache, filled from the PRICE_CONFIGURATION_LINK endpoint. */
class PriceConfigurationLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "price_configuration_link",
), PriceConfigurationLinksProvider
