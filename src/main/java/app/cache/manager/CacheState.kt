/*
 * Keeps the cache's download progress in row 1 of cache_state and a copy of it in memory. update
 * fills each flag that is not given from that copy, loading the copy through CurrentDbStateLoader
 * when none is held yet. It then writes both flags back and replaces the copy.
 */
package app.cache.manager

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import core.datalayer.database.Database

/**
 * The download state of the cache (row 1 of cache_state), with an in-memory copy.
 */
object CacheState {

    @JvmStatic
    var currentDbState: DbState? = null

    /** Stores the given parts of the state; a null part keeps its stored value. */
    @JvmStatic
    fun update(database: Database, isApiDownloadFinished: Boolean? = null, isPostProcessFinished: Boolean? = null) {
        val current = currentDbState ?: CurrentDbStateLoader(database).invoke()
        val state = DbState(
            isApiDownloadFinished ?: current.isApiDownloadFinished,
            isPostProcessFinished ?: current.isPostProcessFinished,
        )
        val values = ContentValues().apply {
            put("_id", 1)
            put("is_api_download_finished", state.isApiDownloadFinished)
            put("is_post_process_finished", state.isPostProcessFinished)
        }
        // CONFLICT_REPLACE inserts the row the first time and overwrites it afterwards, so the
        // table keeps one row.
        database.db.insertWithOnConflict("cache_state", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        currentDbState = state
    }
}
