/*
 * Passes the single BOOKMARKS control button to the callbacks' showButtons.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu

internal object ShowBookmarksAction : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.showButtons(ControlsMenu.ControlButton.BOOKMARKS)
    }
}
