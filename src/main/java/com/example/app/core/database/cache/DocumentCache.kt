/*
 * Keeps the documents table, whose internal_id column is the key that Cache.remove uses for this
 * table, and returns all rows as Document objects.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.DocumentsProvider
import com.talrerel.osmose.core.model.objects.server.Document
import core.datalayer.DataCache

/** The documents table of the local cache, filled from the DOCUMENTS endpoint. */
class DocumentCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "documents",
    "url TEXT",
    "size INTEGER",
    "required INTEGER",
    "internal_id INTEGER",
    "internal_type TEXT",
), DocumentsProvider {
    /**
     * Every document, in _id order, read fresh on each call.
     */
    override fun documents(): List<Document> = rows().map(::Document)
}
