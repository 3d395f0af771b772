/*
 * Handles an up step in the catalog. If the item loader's hasSelection, given whether an item was
 * selected, returns true, the owner's items are reloaded instantly. Otherwise the loader moves to
 * the last item when there are several, or the controller goes back. The search field is reset in
 * every case.
 */
package app.catalog.multi

import androidx.fragment.app.FragmentManager
import app.project.ui.AnimationSpeed
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment.BottomButtonsHolder
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

internal class CatalogUpNavigator(
    private val owner: CatalogFragment,
    private val selectedItem: CatalogItem?
) : (BottomButtonsHolder, FragmentManager) -> Unit {
    override operator fun invoke(
        holder: BottomButtonsHolder,
        manager: FragmentManager
    ) {
        val loader = owner.controller!!.state().itemLoader!!
        if (loader.hasSelection(selectedItem != null)) {
            owner.controller!!.state().itemLoader?.setItems(
                owner.items, AnimationSpeed.INSTANT, false
            )
        } else if (owner.items.size > 1) {
            owner.controller!!.state().itemLoader?.setItem(
                owner.items[owner.items.size - 1], AnimationSpeed.INSTANT
            )
        } else {
            owner.controller!!.goBack()
        }
        holder.search.reset()
    }
}
