package com.example.app.core.datalayer.download

/**
 * Which documents a download fetches: all, the required ones, or the required ones of a minimal
 * data set.
 */
enum class DownloadMode {
    ALL,
    REQUIRED,
    REQUIRED_WITH_MINIMAL_DATA,
    REQUIRED_WITH_PHOTOS,
}
