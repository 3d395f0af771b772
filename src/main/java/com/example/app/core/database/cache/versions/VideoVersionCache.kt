package com.example.app.core.database.cache.versions

import app.cache.manager.CacheManager
import com.example.app.core.database.cache.Cache
import com.example.app.core.datalayer.providers.cache.VersionedMediaProvider
import core.datalayer.DataCache

/** The video_versions table of the local cache, filled from the VIDEO_VERSIONS endpoint. */
class VideoVersionCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "video_versions",
), VersionedMediaProvider
