package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The tag_links table of the local cache, filled from the TAG_LINKS endpoint. */
class TagLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "tag_links",
)
