/*
 * Callback that writes each new index it receives into the wrapped catalog item's position.
 */
package app.catalog.multi

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class ItemIndexSetter(
    val item: CatalogItem,
) : (Int) -> Unit {
    override fun invoke(newIndex: Int) {
        item.position = newIndex
    }
}
