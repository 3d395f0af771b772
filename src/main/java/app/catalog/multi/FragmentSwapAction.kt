/*
 * Transaction body that swaps the tab container of the multi-catalog views. It replaces the
 * container's content with the target fragment. When there is no target, it removes whatever child
 * fragment the selector's fragment holds there, if any.
 */
package app.catalog.multi

import androidx.fragment.app.FragmentTransaction
import app.catalog.multi.MultiCatalogChooser as MultiCatalogViews
import app.catalog.tabs.TabsController
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment

internal class FragmentSwapAction(
    private val target: CatalogFragment?,
    private val selector: CatalogTabSelector,
    private val holder: MultiCatalogViews,
    private val controller: TabsController
) : Function1<FragmentTransaction, Unit> {
    override fun invoke(
        transaction: FragmentTransaction
    ) {
        // Animations are set before replace or remove, because a transaction applies them only to
        // operations added after the call.
        if (selector.animate) {
            transaction.setCustomAnimations(
                controller.transitionAnimations.first,
                controller.transitionAnimations.second
            )
        }

        if (target == null) {
            val existing =
                selector.fragment.childFragmentManager.findFragmentById(holder.containerView.id)
            if (existing != null) transaction.remove(existing)
        } else {
            transaction.replace(holder.containerView.id, target)
        }
    }
}
