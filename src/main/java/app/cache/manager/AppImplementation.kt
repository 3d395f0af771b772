package app.cache.manager

/**
 * The state of the local cache, as CacheManager.computeCacheStatus works it out: what the app must
 * do with it before it goes on.
 */
enum class AppImplementation {
    /** Nothing usable: download everything. */
    EMPTY,

    /** Too old or made for another language: download again. */
    OUTDATED,

    /** Downloaded, the post-process still to run. */
    NEEDS_POST_PROCESS,

    /** Documents still to download. */
    FILES_TO_DOWNLOAD,

    /** Usable; a refresh is suggested. */
    REFRESH_RECOMMANDED,

    /** Usable as it is. */
    OK,
}
