package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import core.datalayer.DataCache
import com.talrerel.osmose.core.datalayer.cached.CatalogRepository
import q1.b.a.e.n

class CategoryListMapper(
    val fragment: CatalogCategoryChildFragment,
    val filter: CatalogRepository.CategoryQuery,
) : n<Any, Any> {
    /**
     * Treats the input as category IDs and searches furniture in them, including rooms, with no
     * text search.
     */
    override fun apply(content: Any): Any {
        val categoryIds = content as List<Int>
        // Requires the shared DataCache and the fragment's controller3 to be set, or throws.
        return DataCache.instance!!.catalogRepository().searchFurnitures(
            categoryIds,
            null,
            fragment.controller3!!.parametricInformation(),
            filter,
            CatalogRepository.RoomMode.INCLUDE_ROOMS
        )
    }
}
