/*
 * A function applied to a fragment transaction that adds the removal of the given fragment;
 * committing is left to the caller.
 */
package app.shared.product.android.screens.configurator.chooser.actions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/** Removes the part chooser's navigation when no tab is left. */
class ChildFragmentAction(private val fragment: Fragment) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.remove(fragment)
    }
}
