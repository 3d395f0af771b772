package com.example.app.core.database.cache.versions

import app.cache.manager.CacheManager
import com.example.app.core.database.cache.Cache
import com.example.app.core.datalayer.providers.cache.VersionedMediaProvider
import core.datalayer.DataCache

/** The photo_version table of the local cache, filled from the PHOTO_VERSION endpoint. */
class PhotoVersionCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "photo_version",
), VersionedMediaProvider
