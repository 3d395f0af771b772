package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.objects.server.Video

/** Reads the furnitureVideoLinks of the local cache. */
interface FurnitureVideoLinksProvider {
    /** The videos of the furniture [furnitureId], in their order. */
    fun videos(furnitureId: Long): List<Video>
}
