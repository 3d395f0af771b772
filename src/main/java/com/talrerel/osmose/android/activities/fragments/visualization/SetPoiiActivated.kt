package com.talrerel.osmose.android.activities.fragments.visualization

import app.core.client.viewer.scene.ViewerScene
import app.visualization.menu.ControlsMenu
import engine.scene.SceneBridge

internal class SetPoiiActivated(private val activated: Boolean) : (VisualizationCallbacks) -> Unit {

    /**
     * Stores the state on the shared button enum and mirrors it onto the visible button when one
     * exists; the scene shows the selected furniture's dimensions while it is activated.
     */
    override fun invoke(callbacks: VisualizationCallbacks) {
        ControlsMenu.ControlButton.POII.setIsActivated(activated)
        callbacks.findButton(ControlsMenu.ControlButton.POII)?.isActivated = activated
        ViewerScene.get().dimensions = activated
        SceneBridge.requestRender()
    }
}
