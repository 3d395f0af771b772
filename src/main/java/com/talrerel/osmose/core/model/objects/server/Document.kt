package com.talrerel.osmose.core.model.objects.server

import app.base.shared.android.data.AndroidDataManager
import com.talrerel.osmose.core.model.application.Model

/**
 * A file of the backend (photo, model, font) that the app downloads into its storage.
 */
class Document(row: Map<String, Any?>) : ServerObject(row) {

    /** The file's address on the backend. */
    fun url(): String? = string("url")

    /** The file's size in bytes. */
    fun size(): Long = long("size") ?: 0L

    /** Whether the app needs the file to start. */
    fun isRequired(): Boolean = bool("required")

    /** Whether the app holds its local copy. */
    val isDownloaded: Boolean get() = Model.files().fileNoDownload(this) != null

    /** The local copy's address once downloaded, else the backend's, absolute. */
    fun asUrl(): String? = Model.files().fileNoDownload(this)?.let { "file://$it" } ?: url()?.let(AndroidDataManager::resolve)
}
