package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The shade_category_links table of the local cache, filled from the SHADE_CATEGORY_LINKS endpoint. */
class ShadeCategoryLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "shade_category_links",
)
