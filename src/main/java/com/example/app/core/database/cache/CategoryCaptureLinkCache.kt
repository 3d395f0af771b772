package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The category_captures_links table of the local cache, filled from the CATEGORY_CAPTURES_LINKS endpoint. */
class CategoryCaptureLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "category_captures_links",
    "category_id INTEGER",
    "server_capture_id INTEGER",
)
