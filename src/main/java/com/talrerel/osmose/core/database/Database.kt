package com.talrerel.osmose.core.database

import app.cache.manager.CacheManager

/** The app's local cache as its readers reach it: [caches] is the app's cache manager. */
class Database private constructor(val caches: CacheManager) {
    /**
     * Each read of instance builds a new Database around the holder's current cache manager, so
     * two reads give different objects that share one manager.
     */
    companion object {
        /** The database of the app's cache holder; null before the app opened it. */
        @JvmStatic
        val instance: Database?
            get() = CacheHolder.instance?.let { Database(it.cacheManager) }
    }
}
