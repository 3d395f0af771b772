/*
 * Passes the single MULTI_SELECTION control button to the callbacks' showButtons.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu

internal object ShowMultiSelection : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.showButtons(ControlsMenu.ControlButton.MULTI_SELECTION)
    }
}
