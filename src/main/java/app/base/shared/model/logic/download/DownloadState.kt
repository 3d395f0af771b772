/*
 * Holds the progress of one download in shared mutable fields. These are written by the API loop,
 * the post-process and FileDownloader, on whatever thread runs them. Each step sets
 * stepStartProgress and stepOffset, and updateProgress sums them into globalProgress.
 * computeProgress then adds the documents' part and caps the result at 1000.
 */
package app.base.shared.model.logic.download

import android.util.Log
import com.talrerel.osmose.core.model.enums.api.APIEndpoint

/**
 * The progress of the whole download on a 0..1000 scale: the endpoints share the first
 * [API_RANGE], the post-process takes the next [POST_PROCESS_RANGE], and the documents fill what is
 * left from where their step starts.
 */
object DownloadState {

    const val API_RANGE = 800
    const val POST_PROCESS_RANGE = 50

    /** The steps of the download, with where each resumes. */
    enum class Step {
        /**
         * The fields below live on the enum constants, so each step's resume point is shared
         * across the process.
         */
        API,
        POST_PROCESS,
        DOCUMENTS;

        /** API: the endpoint to start from. */
        var nextEndpoint: APIEndpoint? = null

        /** DOCUMENTS: the total size of the documents, and how much of it is downloaded. */
        var savedDocumentSize: Long? = null
        var alreadyDownloadedDocuments: Long? = null
    }

    /** Whether the progress is estimated from the data sizes of a former download. */
    @JvmStatic
    var estimatedMode = false

    /**
     * Where the current step, or the current endpoint, begins on the scale.
     */
    @JvmStatic
    var stepStartProgress = 0

    /**
     * How far past stepStartProgress the finished work reaches.
     */
    @JvmStatic
    var stepOffset = 0

    @JvmStatic
    var globalProgress = 0

    @JvmStatic
    var documentSize = 0L

    @JvmStatic
    var downloadedDocumentSize = 0L

    /** The documents' share of the progress so far, within [documentProgressRange]. */
    @JvmStatic
    var documentProgress = 0

    /** What is left of the scale for the documents. */
    @JvmStatic
    val documentProgressRange: Int
        get() = 1000 - stepStartProgress - stepOffset

    /**
     * estimatedMode and the Step fields keep their values through a reset.
     */
    @JvmStatic
    fun reset() {
        stepStartProgress = 0
        stepOffset = 0
        globalProgress = 0
        documentSize = 0L
        downloadedDocumentSize = 0L
        documentProgress = 0
    }

    /** Starts the share of [endpoint] in the API step. */
    @JvmStatic
    fun setCurrentEndpoint(endpoint: APIEndpoint) {
        val endpoints = CatalogController.endpoints()
        // Integer division rounds down: with 10 endpoints, index 3 starts at 800*3/10 = 240.
        stepStartProgress = API_RANGE * endpoints.indexOf(endpoint) / endpoints.size
    }

    @JvmStatic
    fun updateProgress() {
        // globalProgress changes only here, so a new offset shows only after this runs.
        globalProgress = stepStartProgress + stepOffset
    }

    /** The progress now, with the documents' share when [documents]. */
    @JvmStatic
    fun computeProgress(documents: Boolean): Int =
        minOf(1000, globalProgress + if (documents) documentProgress else 0)

    @JvmStatic
    fun log(message: String) {
        Log.d("DownloadState", message)
    }
}
