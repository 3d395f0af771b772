/*
 * Removes the settings fragment found under SettingsFragmentTag with a toolbox transaction using
 * the false, false flags AddSettings used. Once it is gone, AddSettings can open a new one.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager

object RemoveSettings : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val tagged = manager.findFragmentByTag("SettingsFragmentTag")
        tagged?.let {
            callbacks.beginToolboxTransaction(manager, false, false).remove(tagged).commitNow()
        }
    }
}
