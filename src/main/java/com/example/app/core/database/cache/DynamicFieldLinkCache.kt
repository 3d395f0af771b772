package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.DynamicFieldLinksProvider
import core.datalayer.DataCache

/** The dynamic_field_links table of the local cache, filled from the DYNAMIC_FIELD_LINKS endpoint. */
class DynamicFieldLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "dynamic_field_links",
), DynamicFieldLinksProvider
