/*
 * Writes the flag to the POIC enum entry first and then to the matching view when findButton
 * returns one, so the enum keeps the state even when no button view exists.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu

internal class SetPoicActivated(private val activated: Boolean) : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        ControlsMenu.ControlButton.POIC.setIsActivated(activated)
        callbacks.findButton(ControlsMenu.ControlButton.POIC)?.isActivated = activated
    }
}
