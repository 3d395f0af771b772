/*
 * Refreshes the door-count buttons' highlight from the ITEM_COUNT parameter stored in the
 * fragment's catalog controller.
 */
package app.catalog.multi

import app.controller.parametric.ParametricAttributes
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment.ItemCountHolder

/** Marks the button of the chosen door count as selected, and only that one. */
class ItemCountSetup(private val fragment: CatalogParametricItemCountFragment) : (ItemCountHolder) -> Unit {
    override fun invoke(holder: ItemCountHolder) {
        val chosen = fragment.catalogController!!.parameters.find(ParametricAttributes.Key.Kind.ITEM_COUNT)
        // Every button is set, not only the chosen one, so the earlier choice is cleared; when no
        // count is stored, no button matches and none is selected.
        holder.buttons.forEach { (count, button) -> button.isSelected = count == chosen }
    }
}
