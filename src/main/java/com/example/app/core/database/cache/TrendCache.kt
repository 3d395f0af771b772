package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.database.query.TrendCursor
import com.talrerel.osmose.core.model.objects.server.Trend
import core.datalayer.DataCache

/** The trends table of the local cache, filled from the TRENDS endpoint. */
class TrendCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "trends",
    "photo_id INTEGER",
    "position INTEGER",
) {
    /** A cursor over the trends with the ids [ids], or all when none is given. */
    fun queryById(vararg ids: Long): TrendCursor =
        if (ids.isEmpty()) cursor() else cursor("_id IN (${placeholders(ids.size)})", *ids.toTypedArray())

    /** The trend at the cursor's row, with its points of information. */
    fun readTrend(cursor: TrendCursor): Trend {
        val row = cursor.row()
        val pois = (manager.getOrCreateCache(CacheManager.CacheType.PPOIS) as PpoiCache).ofTrend(row["_id"] as Long)
        return Trend(row, pois)
    }
}
