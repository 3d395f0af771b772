package app.base.shared.model.logic.download

/** Follows a files download. */
interface DownloadListener {
    /** [alreadyDownloadedBytes] of [totalNeededBytes] are done; [progress] is on a 0..1000 scale. */
    fun onDownloadProgress(alreadyDownloadedBytes: Long, totalNeededBytes: Long, progress: Int)
}
