/*
 * Opens the cache database and passes this manager in, so the database can call back onCreate or
 * onUpgrade. Tasks run on the caller's thread. delete clears the chosen tables and their rows in
 * refresh_dates, then resets every data layer in DataCache so that readers load again.
 */
package com.example.app.core.database

import android.content.Context
import app.base.shared.model.logic.download.CatalogController
import app.cache.manager.CacheState
import core.datalayer.DataCache
import core.datalayer.database.Database

/**
 * The base of the cache manager: opens the SQLite file, which calls [onCreate] or [onUpgrade] the
 * way SQLiteOpenHelper does, runs tasks on the cache and deletes the downloaded data.
 */
abstract class CacheManagerBase {

    var database: Database? = null

    /** Opens (and on first use creates) the cache's database. */
    fun open(context: Context) {
        database = Database(context, this)
        // The value is discarded. The property is read only for its side effect of opening the
        // database.
        database!!.db
    }

    abstract fun onCreate()

    /** @return whether the upgrade is complete */
    abstract fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean

    /** Marks the cache as processed. */
    abstract fun reset()

    /**
     * Runs the task at once on the calling thread, with no queue or background thread.
     */
    fun runTask(task: Runnable) = task.run()

    /**
     * Deletes the downloaded data: every API table and the cache state when [all], else only
     * [table]; their refresh dates go too, so that they are downloaded again. [onError] gets a
     * failure.
     */
    fun delete(all: Boolean, table: String?, onError: (Any) -> Unit) {
        try {
            // Before open() this throws NullPointerException, which the catch hands to onError.
            val database = database!!
            // When all is true, the list comes from CatalogController.tables and table is ignored.
            // When all is false and table is null, nothing is deleted but the layers are still
            // reset.
            val tables = if (all) CatalogController.tables.values.toList() else listOfNotNull(table)
            for (t in tables) {
                database.delete(t, null)
                database.delete("refresh_dates", "table_name = ?", t)
            }
            if (all) {
                database.delete("cache_state", null)
                CacheState.currentDbState = null
            }
            // Every data layer is reset, not only those of the deleted tables.
            DataCache.instance.dataByType.values.forEach { it.reset() }
        } catch (e: Exception) {
            // Any exception, including one partway through the loop, goes to onError instead of
            // propagating.
            onError(e)
        }
    }
}
