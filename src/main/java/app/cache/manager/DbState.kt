package app.cache.manager

/** The stored progress of the download: API part and post-process. */
data class DbState(val isApiDownloadFinished: Boolean, val isPostProcessFinished: Boolean)
