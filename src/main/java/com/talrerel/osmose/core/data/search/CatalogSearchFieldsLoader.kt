package com.talrerel.osmose.core.data.search

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.util.concurrent.Callable

/** The search fields of each catalog, built on first use. */
class SearchFieldsStore {
    val cache: Cache<Long, FurnitureFields> = CacheBuilder.newBuilder().build()
}

/** Builds the search fields of [catalog]: one text field over the products' names, references and descriptions. */
class CatalogSearchFieldsLoader(private val store: SearchFieldsStore, private val catalog: Catalog) : Callable<FurnitureFields> {
    override fun call(): FurnitureFields =
        FurnitureFields(listOf(FurnitureField(SearchField.TEXT, FurnitureField.SheetField("", ""), FieldSearchType.TEXT)))
}
