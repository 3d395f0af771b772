package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The dressing_shade_links table of the local cache, filled from the DRESSING_SHADE_LINKS endpoint. */
class DressingShadeLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "dressing_shade_links",
    "theme_id INTEGER",
    "shade_id INTEGER",
)
