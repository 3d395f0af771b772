/*
 * Sets the enabled state of the POII and POIC buttons from the current project's 3D mode.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu
import app.analytics2.AppController
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

internal object UpdatePoiButtons : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        // Without a project, or when the project's configuration does not use the camera, the
        // buttons keep their current state. hasProject is checked first, so project() is reached
        // only once a project exists. The safe calls below skip any button that findButton does
        // not return.
        if (AppController.instance().hasProject() && AppController.instance().project().configuration.useCamera()) {
            val poii = callbacks.findButton(ControlsMenu.ControlButton.POII)
            val poic = callbacks.findButton(ControlsMenu.ControlButton.POIC)
            // POI buttons are only usable while the camera is tracking
            val tracking = AppController.instance().project().mode3d == Mode3d.TRACKING
            poii?.isEnabled = tracking
            poic?.isEnabled = tracking
        }
    }
}
