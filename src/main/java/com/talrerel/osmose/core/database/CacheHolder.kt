/*
 * Opens the cache manager as soon as a holder is built. The static instance stays null until
 * something assigns it. The images folder is read from Model on each access rather than stored, so
 * it always follows Model's current files.
 */
package com.talrerel.osmose.core.database

import android.content.Context
import app.cache.manager.CacheManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.application.ModelFiles

/**
 * Holds the app's cache manager, opened on the app's storage, and the folder of the downloaded
 * images that goes with it.
 */
class CacheHolder(context: Context) {

    val cacheManager = CacheManager().apply { open(context) }

    /** The downloaded documents, reset when the cache changes user. */
    val foldersImagesControllerBase: ModelFiles
        get() = Model.files()

    companion object {
        @JvmStatic
        var instance: CacheHolder? = null
    }
}
