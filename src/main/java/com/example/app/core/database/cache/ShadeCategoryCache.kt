/*
 * Keeps the shade_categories table with a name column, and returns categories for a list of ids.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ShadeCategoriesProvider
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import core.datalayer.DataCache

/** The shade_categories table of the local cache, filled from the SHADE_CATEGORIES endpoint. */
class ShadeCategoryCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "shade_categories",
    "name TEXT",
), ShadeCategoriesProvider {
    /**
     * Runs one query per id, so results follow the order of ids and repeats stay. For example, ids
     * 5, 2, 5 give the categories 5, 2, 5.
     */
    override fun categories(ids: List<Long>): List<ShadeCategory> = ids.flatMap { rows("_id = ?", it).map(::ShadeCategory) }
}
