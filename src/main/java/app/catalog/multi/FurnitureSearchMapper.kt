package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import core.datalayer.DataCache
import com.talrerel.osmose.core.datalayer.cached.CatalogRepository
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import q1.b.a.e.n

class FurnitureSearchMapper(
    val fragment: CatalogCategoryChildFragment,
    val search: FurnitureSearch,
    val filter: CatalogRepository.CategoryQuery,
) : n<Any, Any> {
    /**
     * Like CategoryListMapper but applies the given search and excludes rooms from results.
     */
    override fun apply(content: Any): Any {
        val categoryIds = content as List<Int>
        // Requires the shared DataCache and the fragment's controller3 to be set, or throws.
        return DataCache.instance!!.catalogRepository().searchFurnitures(
            categoryIds,
            search,
            fragment.controller3!!.parametricInformation(),
            filter,
            CatalogRepository.RoomMode.EXCLUDE_ROOMS
        )
    }
}
