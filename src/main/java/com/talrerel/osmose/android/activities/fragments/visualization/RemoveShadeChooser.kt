/*
 * Removes the shade category chooser that AddShadeChooser put in, if its tag is found, through a
 * toolbox transaction with the same flags. Without it, the call returns and no transaction runs.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager

object RemoveShadeChooser : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val fragment = manager.findFragmentByTag("tool_shade_category_chooser_fragment_tag")
        fragment?.let {
            callbacks.beginToolboxTransaction(manager, false, false).remove(fragment).commitNow()
        }
    }
}
