package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ServerCapturesProvider
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import core.datalayer.DataCache

/** The server_captures table of the local cache, filled from the SERVER_CAPTURES endpoint. */
class ServerCaptureCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "server_captures",
    "name TEXT",
    "photo_id INTEGER",
    "url TEXT",
), ServerCapturesProvider {
    /** The captures that the link table ties to the categories [categoryIds]. */
    fun ofCategories(categoryIds: List<Long>): List<ServerCapture> = rows(
        "_id IN (SELECT server_capture_id FROM category_captures_links WHERE category_id IN (${placeholders(categoryIds.size)}))",
        *categoryIds.toTypedArray()
    ).map(::ServerCapture)
}
