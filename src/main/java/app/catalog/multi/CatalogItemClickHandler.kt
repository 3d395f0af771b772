package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Delegates item clicks to the given fragment and returns whatever fragment it opens.
 */
internal class CatalogItemClickHandler(
    private val fragment: CatalogFragment
) : (CatalogItem) -> CatalogFragment {
    override operator fun invoke(catalogItem: CatalogItem): CatalogFragment =
        fragment.openCatalogItem(catalogItem)
}
