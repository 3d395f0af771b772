package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.objects.server.Category

/** Reads the categories of the local cache. */
interface CategoriesProvider {
    fun categories(): List<Category>
}
