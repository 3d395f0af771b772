package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.shared.modules.client.ui.visualization.callbacks.VisualizationCallbacks

object RemoveSettings : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        // Does nothing when no settings fragment is attached.
        val tagged = manager.findFragmentByTag("SettingsFragmentTag")
        tagged?.let {
            callbacks.beginTransaction(manager, false, false).remove(tagged).commitNow()
        }
    }
}
