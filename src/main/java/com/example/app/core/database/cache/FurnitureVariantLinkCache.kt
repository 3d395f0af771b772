package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.FurnitureVariantLinksProvider
import core.datalayer.DataCache

/** The furniture_variant_links table of the local cache, filled from the FURNITURE_VARIANT_LINKS endpoint. */
class FurnitureVariantLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "furniture_variant_links",
), FurnitureVariantLinksProvider
