/*
 * Loads the two flags of row 1 of cache_state, reading any nonzero integer as true, and stores the
 * result in CacheState's in-memory copy before returning it.
 */
package app.cache.manager

import core.datalayer.database.Database

/**
 * Reads the stored download state from the cache_state table (nothing finished when it has no
 * row) and keeps it as CacheState.currentDbState.
 */
class CurrentDbStateLoader(private val database: Database) {

    operator fun invoke(): DbState {
        val state = database.db.rawQuery(
            "SELECT is_api_download_finished, is_post_process_finished FROM cache_state WHERE _id = ?",
            arrayOf("1"),
        ).use { c ->
            if (c.moveToNext()) DbState(c.getInt(0) != 0, c.getInt(1) != 0) else DbState(false, false)
        }
        CacheState.currentDbState = state
        return state
    }
}
