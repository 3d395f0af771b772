/*
 * Works like CategoryListMapper's category-id lookup, but narrows the result with a
 * FurnitureSearch and excludes rooms. The fragment supplies the parametric information, and the
 * visibility filter is passed through unchanged.
 */
package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import core.datalayer.DataCache
import core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.rxjava3.functions.Function as n

class FurnitureSearchMapper(
    val fragment: CatalogCategoryChildFragment,
    val search: FurnitureSearch,
    val filter: FurnitureData.Visibility,
) : n<Any, Any> {
    override fun apply(content: Any): Any {
        // Only the List type is checked at runtime, so a non-list input throws ClassCastException.
        val categoryIds = content as List<Long>
        // Requires the shared DataCache and the fragment's catalog controller to be set, or throws.
        return DataCache.instance.getFurnitures().getByCategoryIds(
            categoryIds,
            search,
            fragment.catalogController!!.parametricInformation(),
            filter,
            FurnitureData.Rooms.EXCLUDE_ROOMS
        )
    }
}
