/*
 * Sets the animation speed on the callbacks to ANIMATE, using the same callbacks-and-manager shape
 * as the other actions here so it can run among them.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.project.ui.AnimationSpeed
import app.shared.modules.client.ui.visualization.callbacks.VisualizationCallbacks

object AnimateTransition : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        callbacks.setAnimationSpeed(AnimationSpeed.ANIMATE)
    }
}
