package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu

internal class SetPoiiActivated(private val activated: Boolean) : (VisualizationCallbacks) -> Unit {

    /**
     * Stores the state on the shared button enum and mirrors it onto the visible button when one
     * exists.
     */
    override fun invoke(callbacks: VisualizationCallbacks) {
        ControlsMenu.ControlButton.POII.setIsActivated(activated)
        callbacks.findButton(ControlsMenu.ControlButton.POII)?.isActivated = activated
    }
}
