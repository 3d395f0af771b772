/*
 * Joins the furniture-video link table to the videos table of the same manager, to list one
 * furniture's videos in link position order.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.FurnitureVideoLinksProvider
import com.talrerel.osmose.core.model.objects.server.Video
import core.datalayer.DataCache

/** The furniture_video_links table of the local cache, filled from the FURNITURE_VIDEO_LINKS endpoint. */
class FurnitureVideoLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "furniture_video_links",
    "furniture_id INTEGER",
    "video_id INTEGER",
    "position INTEGER",
), FurnitureVideoLinksProvider {
    override fun videos(furnitureId: Long): List<Video> {
        val videos = manager.get(CacheManager.CacheType.VIDEOS)
        // Links without a numeric position sort as 0, and the stable sort keeps ties in _id order.
        // Each link then looks up its video, and a missing video adds nothing.
        return rows("furniture_id = ?", furnitureId).sortedBy { (it["position"] as? Number)?.toInt() ?: 0 }
            .flatMap { link -> videos.rows("_id = ?", link["video_id"]).map(::Video) }
    }
}
