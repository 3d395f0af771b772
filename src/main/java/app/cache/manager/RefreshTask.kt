/*
 * When forced without an upgrade, it deletes the refresh_dates rows of the chosen tables and
 * clears only the API-download flag through CacheState.update; the post-process flag keeps its
 * stored value. In every case it then resets each data set held by DataCache.
 */
package app.cache.manager

import app.base.shared.model.logic.download.CatalogController
import core.datalayer.DataCache

/**
 * Marks the cache (one table with [cacheType], else all) for a new download. A forced refresh
 * forgets the refresh dates, so that the next download takes every row again, and the finished
 * download, so that the cache status asks for it; on an upgrade the tables are made anew instead.
 * The data layers read the cache again afterwards.
 */
class RefreshTask(
    private val manager: CacheManager,
    private val force: Boolean,
    private val upgrade: Boolean,
    private val oldVersion: Int,
    private val cacheType: CacheManager.CacheType?,
) : Runnable {

    override fun run() {
        if (force && !upgrade) {
            val database = manager.database!!
            // With no cacheType, every table that CatalogController lists is cleared.
            val tables = cacheType?.let { listOf(manager.getOrCreateCache(it).table) } ?: CatalogController.tables.values
            tables.forEach { database.delete("refresh_dates", "table_name = ?", it) }
            CacheState.update(database, isApiDownloadFinished = false)
        }
        DataCache.instance.dataByType.values.forEach { it.reset() }
    }
}
