/*
 * Writes into the loader's controller the total bytes once, at the start, and then the bytes done
 * at each progress step.
 */
package app.configurator.model.loading

/** Tells the loader's controller how much a parts download fetches and how far it is. */
class PartsDownloadListener(private val loader: PartsLoader<*, *>) {
    fun onDownloadSize(totalBytes: Long) {
        loader.controller.downloadSize = totalBytes
    }

    fun onDownloadProgress(doneBytes: Long) {
        loader.controller.downloadedSize = doneBytes
    }
}
