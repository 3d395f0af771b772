/*
 * Shows the DIRECT_SEND and PROJECT_EDIT buttons together in one showButtons call on the
 * callbacks.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu.ControlButton.DIRECT_SEND
import app.visualization.menu.ControlsMenu.ControlButton.PROJECT_EDIT

internal object ShowSendAndEdit : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.showButtons(DIRECT_SEND, PROJECT_EDIT)
    }
}
