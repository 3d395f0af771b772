/*
 * Keeps the categories table, with parent, position and catalog columns, and exposes all its rows
 * as Category objects.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.CategoriesProvider
import com.talrerel.osmose.core.model.objects.server.Category
import core.datalayer.DataCache

/** The categories table of the local cache, filled from the CATEGORIES endpoint. */
class CategoryCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "categories",
    "name TEXT",
    "subtitle TEXT",
    "photo_id INTEGER",
    "catalog_id INTEGER",
    "parent_id INTEGER",
    "position INTEGER",
    "parametric_entry_point TEXT",
), CategoriesProvider {
    /**
     * Returns all categories in _id order. They are not sorted by position or grouped by parent.
     */
    override fun categories(): List<Category> = rows().map(::Category)
}
