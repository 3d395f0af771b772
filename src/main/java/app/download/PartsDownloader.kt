/*
 * Adapts the generic DownloadListener to a PartsDownloadListener. onStart passes on the total byte
 * count once.
 */
package app.download

import app.base.shared.model.logic.download.DownloadListener
import app.configurator.model.loading.PartsDownloadListener

/** Downloads the documents that parts need before they go to the scene. */
object PartsDownloader {

    /** Tells [listener] what a parts download has to fetch, then how far it is. */
    class DownloadCallback(val listener: PartsDownloadListener) : DownloadListener {
        fun onStart(totalBytes: Long) = listener.onDownloadSize(totalBytes)

        /**
         * Only the bytes already downloaded are passed on; the total and the percentage are
         * dropped.
         */
        override fun onDownloadProgress(alreadyDownloadedBytes: Long, totalNeededBytes: Long, progress: Int) =
            listener.onDownloadProgress(alreadyDownloadedBytes)
    }
}
