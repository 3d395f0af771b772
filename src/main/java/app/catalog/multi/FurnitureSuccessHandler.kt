/*
 * Rx success callback for the category's furniture read: only the first furniture of the list is
 * used, wrapped as a configuration pair keyed by its id with a Configuration built from it.
 */
package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/** The furniture that the sized doors are for: the first of the category becomes the item's configuration. */
class FurnitureSuccessHandler(private val fragment: CatalogParametricItemCountOptissimeFragment) : Consumer<List<Furniture>> {
    override fun accept(furnitures: List<Furniture>) {
        // An empty list leaves the item's current configuration pair untouched.
        furnitures.firstOrNull()?.let { furniture ->
            fragment.catalogItem.configurationPair =
                CatalogItem.ConfigurationPair(furniture.id()).also { it.configuration = Configuration(furniture) }
        }
    }
}
