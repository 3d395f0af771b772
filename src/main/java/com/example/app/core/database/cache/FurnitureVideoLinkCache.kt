package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.FurnitureVideoLinksProvider
import core.datalayer.DataCache

/** The furniture_video_links table of the local cache, filled from the FURNITURE_VIDEO_LINKS endpoint. */
class FurnitureVideoLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "furniture_video_links",
), FurnitureVideoLinksProvider
