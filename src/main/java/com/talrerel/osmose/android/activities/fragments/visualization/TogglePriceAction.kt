/*
 * Shows the PRICE_TOGGLE button through showButtons; the action itself switches nothing.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu

internal object TogglePriceAction : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.showButtons(ControlsMenu.ControlButton.PRICE_TOGGLE)
    }
}
