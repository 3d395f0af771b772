/*
 * Removes the fragment tagged PartChooserFragmentTag through a toolbox transaction committed with
 * commitNow, so it is gone before invoke returns. If no fragment has that tag, nothing happens.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager

internal object RemovePartChooser : (VisualizationCallbacks, FragmentManager) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val fragmentByTag = manager.findFragmentByTag("PartChooserFragmentTag")

        if (fragmentByTag != null) {
            callbacks.beginToolboxTransaction(manager, false, false).remove(fragmentByTag).commitNow()
        }
    }
}
