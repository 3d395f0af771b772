/*
 * Keeps the furnitures table with its many product columns. It looks furnitures up by a list of
 * ids, by categories or collection, and by catalog plus reference. IN lists are built with
 * Cache.placeholders, so each id is a bound argument. Structured columns such as symbols, colors
 * and dynamic_fields are TEXT, so they return the JSON text that save wrote.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.FurnituresProvider
import com.talrerel.osmose.core.model.objects.server.Furniture
import core.datalayer.DataCache

/** The furnitures table of the local cache, filled from the FURNITURES endpoint. */
class FurnitureCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "furnitures",
    "name TEXT",
    "reference TEXT",
    "family TEXT",
    "short_description TEXT",
    "description TEXT",
    "is_modular INTEGER",
    "catalog_id INTEGER",
    "category_id INTEGER",
    "price REAL",
    "ecotax REAL",
    "url TEXT",
    "is_displayable INTEGER",
    "has_datasheet INTEGER",
    "photo_id INTEGER",
    "model_id INTEGER",
    "collection_id INTEGER",
    "x REAL", "y REAL", "z REAL", "diameter REAL", "volume REAL", "weight REAL", "max_load REAL",
    "symbols TEXT", "size TEXT", "colors TEXT", "materials TEXT", "parcel_count INTEGER",
    "dynamic_fields TEXT",
    "album_photo_ids TEXT",
), FurnituresProvider {
    /**
     * Results come in _id order, not in the order of ids, and unknown ids are simply absent. For
     * example, ids 7 and 3 give the rows for 3 then 7.
     */
    override fun furnitures(ids: List<Long>): List<Furniture> =
        rows("_id IN (${placeholders(ids.size)})", *ids.toTypedArray()).map(::Furniture)

    /** The furnitures of the categories [categoryIds], or of the collection [collectionId] when given. */
    fun inCategories(categoryIds: List<Long>, collectionId: Long? = null): List<Furniture> =
        if (collectionId != null) rows("collection_id = ?", collectionId).map(::Furniture)
        else rows("category_id IN (${placeholders(categoryIds.size)})", *categoryIds.toTypedArray()).map(::Furniture)

    /**
     * If a reference repeats within a catalog, only the row with the lowest _id is returned.
     */
    override fun byReference(catalogId: Long, reference: String): Furniture? =
        rows("catalog_id = ? AND reference = ?", catalogId, reference).firstOrNull()?.let(::Furniture)
}
