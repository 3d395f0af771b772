/*
 * Shows the twelve main visualization control buttons in a single showButtons call. They cover
 * furniture, accessory and shade setup, the datasheet, product navigation, POIC and POII, AR,
 * themes, videos and web.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.visualization.menu.ControlsMenu.ControlButton.*

internal object RegisterMainButtons : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.showButtons(
            ADD_FURNITURE,
            CONFIGURE_ACCESSORIES,
            CONFIGURE_SHADES,
            DATASHEET,
            NEXT_PRODUCT,
            PREVIOUS_PRODUCT,
            POIC,
            POII,
            SWITCH_AR,
            THEMES,
            VIDEOS,
            WEB
        )
    }
}
