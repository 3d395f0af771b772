package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/** Reads the shadeCategories of the local cache. */
interface ShadeCategoriesProvider {
    /** The categories of [ids] that the cache holds, in the order of [ids]. */
    fun categories(ids: List<Long>): List<ShadeCategory>
}
