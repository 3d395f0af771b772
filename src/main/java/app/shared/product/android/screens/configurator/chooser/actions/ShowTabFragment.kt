/*
 * With no selected tab the transaction is left unchanged; otherwise the tab's navigation replaces
 * whatever fragment the main content holds.
 */
package app.shared.product.android.screens.configurator.chooser.actions

import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container

/** Shows the navigation of the selected tab in the chooser's main content. */
class ShowTabFragment(
    private val action: Chooser_Container.SelectTabAction,
    private val holder: Chooser_Container.ChooserViewHolder
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        val tab = action.tab ?: return
        // The container view is found by the main content's id.
        transaction.replace(holder.mainContent().id, action.container.navigationFor(tab))
    }
}
