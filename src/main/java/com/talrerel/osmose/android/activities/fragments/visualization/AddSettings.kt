/*
 * Opens the settings fragment in the right toolbox container with the in-visualization settings
 * controller key, under the tag that RemoveSettings looks up.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.poldem.noeme.R

object AddSettings : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        // Does nothing when the settings already show: one panel.
        if (manager.findFragmentByTag("SettingsFragmentTag") != null) return
        // commitNow attaches the fragment before invoke returns, so the tag check on the next call
        // already sees it and returns.
        val fragment = SettingsFragment.newInstance(ControllerKey.SETTINGS_IN_VISUALIZATION, null)
        callbacks.beginToolboxTransaction(manager, false, false)
            .add(
                R.id.visualization_toolbox_right_container,
                fragment,
                "SettingsFragmentTag"
            )
            .commitNow()
    }
}
