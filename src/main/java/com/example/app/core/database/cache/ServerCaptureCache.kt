package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ServerCapturesProvider
import core.datalayer.DataCache

/** The server_captures table of the local cache, filled from the SERVER_CAPTURES endpoint. */
class ServerCaptureCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "server_captures",
), ServerCapturesProvider
