/*
 * Runs after the delay ResetViewAction posts it with, and replaces the 3D container's fragment
 * with a new Visualization3dFragment only when no state was restored.
 */
package app.ui.visualization.callbacks

import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Replaces the 3D visualization fragment when no state was restored.
 */
class FragmentReplaceRunnable internal constructor(
    private val owner: ResetViewAction
) : Runnable {


    /**
     * Stateless transaction block that every run shares.
     */
    object ReplaceFragment : (FragmentTransaction) -> Unit {
        override fun invoke(transaction: FragmentTransaction) {
            transaction.replace(R.id.fragment_visualization_3d, Visualization3dFragment())
        }
    }

    /**
     * The callback is reached through ResetViewAction's owner; a restored state keeps the current
     * fragment.
     */
    override fun run() {
        val callback = owner.owner.callback
        if (callback.restoredState == null) {
            callback.fragment.runFragmentTransaction(ReplaceFragment)
        }
    }
}
