package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.objects.server.Document

/** Reads the documents of the local cache. */
interface DocumentsProvider {
    fun documents(): List<Document>
}
