package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.objects.server.Furniture

/** Reads the furnitures of the local cache. */
interface FurnituresProvider {
    fun furnitures(ids: List<Long>): List<Furniture>

    fun byReference(catalogId: Long, reference: String): Furniture?
}
