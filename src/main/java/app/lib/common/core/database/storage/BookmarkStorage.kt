/*
 * Keeps the bookmarked ids as one comma-separated string in the preferences and rebuilds the list
 * on every read. Pieces that are not numbers are dropped, so a missing key reads as an empty list.
 */
package app.lib.common.core.database.storage

import app.base.common.storage.prefs.PreferenceStore

/** The products the user bookmarked, kept in the device's preferences so that they survive a restart. */
object BookmarkStorage {
    private const val KEY = "BOOKMARKS"

    /** The bookmarked products' ids, the latest first. */
    fun bookmarkIds(): List<Long> =
        PreferenceStore.preferences.getString(KEY, "").orEmpty().split(',').mapNotNull { it.toLongOrNull() }

    fun isBookmarked(id: Long) = id in bookmarkIds()

    /** Bookmarks the product [id], or removes its bookmark; true when it is now bookmarked. */
    fun toggle(id: Long): Boolean {
        val ids = bookmarkIds().toMutableList()
        // remove returns false when the id was absent, so added is then true and the id goes to
        // the front. With "5,3" stored, toggling 7 stores "7,5,3" and toggling 3 stores "5".
        val added = !ids.remove(id)
        if (added) ids.add(0, id)
        PreferenceStore.preferences.edit().putString(KEY, ids.joinToString(",")).apply()
        return added
    }
}
