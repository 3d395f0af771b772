/*
 * Applies the constructor flag as the activated state of the PROJECT_CREATE_CAPTURE button, but
 * only when findButton returns that button; otherwise nothing changes.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.menu.ControlsMenu.ControlButton.PROJECT_CREATE_CAPTURE

internal class SetCaptureVisibility(private val visible: Boolean) :
    (VisualizationCallbacks, FragmentManager) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        if (callbacks.findButton(PROJECT_CREATE_CAPTURE) != null) {
            callbacks.setButtonActivated(PROJECT_CREATE_CAPTURE, visible)
        }
    }
}
