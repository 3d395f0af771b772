/*
 * Fetches documents one after another with the shared OkHttpClient, blocking the calling thread.
 * Each response goes to a temporary file in the cache directory, is checked against the announced
 * size and is then renamed to the document's file. Only then is its id recorded, the byte count
 * advanced and the listener given the overall progress from DownloadState. downloadedFiles lets a
 * repeated download skip what it already fetched. cancelAll cancels the calls in flight from
 * another thread, which makes their execute throw an IOException.
 */
package app.base.shared.model.logic.tasks

import app.base.shared.android.data.AndroidDataManager
import app.base.shared.model.logic.download.DownloadListener
import app.base.shared.model.logic.download.DownloadState
import app.base.shared.model.logic.exceptions.CorruptedFileException
import app.base.shared.model.logic.exceptions.HttpStatusException
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Request

/**
 * Downloads documents into the app's storage, one after the other: each goes to a temporary file
 * of the cache folder and takes its place once its size is the one the backend announced.
 */
object FileDownloader {

    /** The ids of the documents that the current download has fetched. */
    @JvmStatic
    val downloadedFiles: MutableSet<Long> = HashSet()

    /**
     * The calls in flight, guarded by their own lock because cancelAll runs from another thread.
     */
    private val calls = HashSet<Call>()

    /** Downloads [documents], telling [listener] the bytes done out of [totalBytes] (the bytes already there first). */
    @JvmStatic
    fun download(documents: List<Document>, alreadyDownloaded: Long, totalBytes: Long, listener: DownloadListener) {
        var done = alreadyDownloaded
        for (document in documents) {
            // Ids fetched earlier in this process are skipped, and their bytes are not added
            // again.
            if (document.id() in downloadedFiles) continue
            // A relative address is resolved against the backend; a document without an address
            // stops the whole download.
            val url = AndroidDataManager.resolve(document.url() ?: throw CorruptedFileException("No address for document ${document.id()}"))
            val call = AndroidDataManager.client.newCall(Request.Builder().url(url).build())
            synchronized(calls) { calls += call }
            // One name per document, and outputStream truncates, so a leftover from an interrupted
            // attempt is overwritten.
            val temp = File(Model.files().directoryFor(DirectoryType.CACHE), "download_${document.id()}")
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw HttpStatusException(response.code, "Document ${document.id()}: ${response.code}")
                    temp.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                }
            } catch (e: IOException) {
                temp.delete()
                throw e
            } finally {
                synchronized(calls) { calls -= call }
            }
            // A size mismatch also deletes the file, so a short transfer never takes the
            // document's place: 1000 bytes received against 1024 announced throws.
            if (temp.length() != document.size()) {
                temp.delete()
                throw CorruptedFileException("Document ${document.id()}: ${temp.length()} bytes, ${document.size()} announced")
            }
            val target = Model.files().fileFor(document)
            // A failed move throws before the id or the bytes are counted.
            if (!temp.renameTo(target)) throw IOException("Cannot move document ${document.id()}")
            downloadedFiles += document.id()
            done += document.size()
            DownloadState.downloadedDocumentSize = done
            DownloadState.documentProgress =
                if (totalBytes == 0L) 0 else (done * DownloadState.documentProgressRange / totalBytes).toInt()
            listener.onDownloadProgress(done, totalBytes, DownloadState.computeProgress(true))
        }
    }

    /** Stops the running downloads. */
    @JvmStatic
    fun cancelAll() {
        // Copies the set under the lock and cancels outside it, so a downloader removing its call
        // isn't held up by the cancels.
        synchronized(calls) { calls.toList() }.forEach { it.cancel() }
    }
}
