/*
 * Wraps server documents as download entries whose size is read from the document on every access,
 * with a static factory for Java callers.
 */
package core.download

import com.talrerel.osmose.core.model.objects.server.Document

/** A document still to download, and its size in bytes. */
data class Download(val document: Document) {
    val size: Long get() = document.size()
}

/** A document that a model needs, with its [download] when it is not in the app's storage yet. */
class DocumentPreload(val download: Download?)

object Downloads {
    @JvmStatic
    fun fromDocument(document: Document): Download = Download(document)
}
