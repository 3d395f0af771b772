package com.example.app.core.datalayer.providers.cache

/** Reads the version of the local cache. */
interface VersionProvider {
    /** The version row, if downloaded. */
    fun version(): Map<String, Any?>?
}
