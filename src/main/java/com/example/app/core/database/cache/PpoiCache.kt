package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import core.datalayer.DataCache

/** The ppois table of the local cache, filled from the PPOIS endpoint. */
class PpoiCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "ppois",
    "trend_id INTEGER",
    "furniture_id INTEGER",
    "x REAL",
    "y REAL",
) {
    /** The points of information of the trend [trendId]. */
    fun ofTrend(trendId: Long): List<PhotoPointOfInformation> = rows("trend_id = ?", trendId).map(::PhotoPointOfInformation)
}
