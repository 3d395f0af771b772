/*
 * Keeps the homepages table, whose shortcuts column holds a JSON array, and rebuilds each HomePage
 * with its parsed shortcuts.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import core.datalayer.DataCache

/** The homepages table of the local cache, filled from the HOMEPAGES endpoint. */
class HomepageCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "homepages",
    "photo_id INTEGER",
    "position INTEGER",
    "shortcuts TEXT",
) {
    /** The homepages with the ids [ids], or all when none is given, each with its shortcuts. */
    fun getHomepages(vararg ids: Long): List<HomePage> =
        (if (ids.isEmpty()) rows() else rows("_id IN (${placeholders(ids.size)})", *ids.toTypedArray())).map { row ->
            val shortcuts: List<Map<String, Any?>> = (row["shortcuts"] as? String)?.let { gson.fromJson<List<Map<String, Any?>>>(it, shortcutRows) }.orEmpty()
            // A null or non-string shortcuts value gives no shortcuts. Malformed JSON throws, and
            // Gson turns JSON numbers in the maps into Double.
            HomePage(row, shortcuts.map(::HomePageShortcut))
        }

    private companion object {
        private val gson = Gson()
        /**
         * The TypeToken keeps the list-of-maps type, which a plain class literal would lose to
         * erasure.
         */
        private val shortcutRows = object : TypeToken<List<Map<String, Any?>>>() {}.type
    }
}
