package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * The title that the given fragment shows for an item.
 */
internal class CatalogItemClickHandler(
    private val fragment: CatalogFragment
) : (CatalogItem) -> CharSequence {
    override operator fun invoke(catalogItem: CatalogItem): CharSequence =
        fragment.getTitle(catalogItem)
}
