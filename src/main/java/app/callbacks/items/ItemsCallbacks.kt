/*
 * Catalog screens implement this to react to a tapped or confirmed CatalogItem, keeping a State
 * between items.
 */
package app.callbacks.items

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/** What a catalog screen does with its items: a tap on one, and the confirmation of one. */
interface ItemsCallbacks {
    /** What the callbacks keep between two items. */
    class State

    val state: State

    fun onItemSelected(origin: CatalogItem)

    fun onItemConfirmed(origin: CatalogItem)
}
