/*
 * Maps a list of category ids, arriving as an untyped RxJava function input, to the furnitures in
 * those categories, with no search, rooms included, the fragment's parametric information and the
 * given visibility filter.
 */
package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import core.datalayer.DataCache
import core.datalayer.cached.FurnitureData
import io.reactivex.rxjava3.functions.Function as n

class CategoryListMapper(
    val fragment: CatalogCategoryChildFragment,
    val filter: FurnitureData.Visibility,
) : n<Any, Any> {
    override fun apply(content: Any): Any {
        // Only the List type is checked at runtime, so a non-list input throws ClassCastException.
        val categoryIds = content as List<Long>
        // Requires the shared DataCache and the fragment's catalog controller to be set, or throws.
        return DataCache.instance.getFurnitures().getByCategoryIds(
            categoryIds,
            null,
            fragment.catalogController!!.parametricInformation(),
            filter,
            FurnitureData.Rooms.INCLUDE_ROOMS
        )
    }
}
