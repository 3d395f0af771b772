/*
 * Keeps the cache's document list after first use and filters it to decide which documents a
 * download must fetch.
 */
package core.datalayer.cached

import com.example.app.core.datalayer.download.DownloadMode
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.Document
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The documents of the local cache, and which of them are still to download. */
class DocumentData(owner: DataCache) : DataLayer(owner) {

    /**
     * Null until the first read, and again after reset.
     */
    private var documents: List<Document>? = null

    private fun documents(): List<Document> =
        documents ?: CacheHolder.instance!!.cacheManager.documents().documents().also { documents = it }

    fun byId(id: Long): Document? = documents().firstOrNull { it.id() == id }

    /**
     * The documents that [mode] fetches (all of them, or the required ones) and that have no
     * local copy yet; with [force], those that have one too.
     */
    fun toDownload(mode: DownloadMode, force: Boolean): List<Document> =
        documents().filter { (mode == DownloadMode.ALL || it.isRequired()) && (force || Model.files().fileNoDownload(it) == null) }

    /**
     * Builds the whole list just to test whether it is empty. With a mode other than ALL and force
     * false, a required document that has a local copy is left out, and an optional one is never
     * fetched.
     */
    fun needsDownload(mode: DownloadMode, force: Boolean): Boolean = toDownload(mode, force).isNotEmpty()

    override fun reset() {
        documents = null
    }
}
