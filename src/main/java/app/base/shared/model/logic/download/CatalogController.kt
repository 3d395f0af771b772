/*
 * Says which endpoints the download fetches, in what order and into which table, and it runs the
 * two later steps. AndroidDataManager walks endpoints() and builds each request from apiInfo.
 * postProcess then clears the cache manager and the data layers and moves the progress past the
 * post-process share. prepareFilesDownload gives the documents' size and a Single that
 * FileDownloader runs, ending with the backend's completion call.
 */
package app.base.shared.model.logic.download

import app.base.shared.android.data.AndroidDataManager
import app.base.shared.model.logic.tasks.FileDownloader
import app.cache.manager.CacheManager
import com.example.app.core.datalayer.download.DownloadMode
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import core.datalayer.DataCache
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The download side of the catalog: the endpoints in their download order and the table that each
 * fills, the post-process of the downloaded data and the download of its documents.
 */
object CatalogController {

    /** The table of the local cache that each endpoint fills. */
    @JvmStatic
    val tables: Map<APIEndpoint, String>
        get() = CacheHolder.instance!!.cacheManager.let { manager ->
            CacheManager.CacheType.values().associate { it.endpoint to manager.getOrCreateCache(it).table }
        }

    /** The endpoints in download order: the version and the user first, then the tables. */
    @JvmStatic
    fun endpoints(): List<APIEndpoint> =
        listOf(APIEndpoint.VERSION, APIEndpoint.USER_INFOS) +
            APIEndpoint.values().filter { it != APIEndpoint.VERSION && it != APIEndpoint.USER_INFOS }

    /**
     * The request path is the enum constant's name in lower case, so renaming a constant changes
     * what the download asks for.
     */
    @JvmStatic
    fun apiInfo(endpoint: APIEndpoint): ApiInfo = ApiInfo(endpoint.name.lowercase(), endpoint)

    /**
     * Ends the data's download: marks the cache as processed and has the data layers read it
     * again.
     *
     * @return the progress once done
     */
    @JvmStatic
    suspend fun postProcess(): Int = withContext(Dispatchers.IO) {
        // Both the cache manager and every data layer drop what they hold, so later reads see the
        // new rows.
        CacheHolder.instance!!.cacheManager.reset()
        DataCache.instance.dataByType.values.forEach { it.reset() }
        // The result is stepStartProgress plus POST_PROCESS_RANGE, capped at 1000 by
        // computeProgress.
        DownloadState.stepOffset = DownloadState.POST_PROCESS_RANGE
        DownloadState.updateProgress()
        DownloadState.computeProgress(false)
    }

    /**
     * The documents that [mode] still needs: their size in bytes, and the download of them, which
     * tells [listener] its progress and then tells the backend that the download is complete.
     */
    @JvmStatic
    fun prepareFilesDownload(mode: DownloadMode, listener: DownloadListener): Pair<Long, Single<*>> {
        // Computed once, so the size returned and the Single's work cover the same list.
        val documents = DataCache.instance.getDocuments().toDownload(mode, false)
        // fromCallable defers the work until subscription, so calling this only measures; the
        // transfer starts when the Single is subscribed.
        val download = Single.fromCallable {
            // DownloadState's counters are read when the Single runs, so setting documentSize
            // before subscribing is enough.
            FileDownloader.download(documents, DownloadState.downloadedDocumentSize, DownloadState.documentSize, listener)
            // Reached only when every document arrived, because FileDownloader throws on the first
            // failure.
            AndroidDataManager.downloadComplete()
        }
        // The announced sizes in bytes, added up; an empty list gives 0.
        return documents.sumOf { it.size() } to download
    }
}
