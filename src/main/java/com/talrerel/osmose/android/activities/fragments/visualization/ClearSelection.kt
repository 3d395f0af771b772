/*
 * Passes null to setTargetFile, which matches SetTargetFile built with a null file, and starts no
 * fragment transaction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.shared.modules.client.ui.visualization.callbacks.VisualizationCallbacks

object ClearSelection : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(
        callbacks: VisualizationCallbacks,
        manager: FragmentManager
    ) {
        callbacks.setTargetFile(null)
    }
}
