package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.View
import app.ui.showcase.ScreenBase
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.activities.fragments.visualization.menus.SubmenuController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

/**
 * The 3D screen's views, as its fragment and the control callbacks use them: the control bars and
 * the menu that builds their buttons.
 */
class VisualizationViewHolder(root: View) : ScreenBase(root) {

    val controlsMenu = ControlsMenu()

    val submenuController = SubmenuController(controlsMenu)

    val buttonContainers: TalrerelButtonContainer = findView(R.id.visualization_buttons)

    val leftContainer: TalrerelButtonLayout get() = buttonContainers.getLayout(TalrerelButtonLayout.Side.LEFT)

    val rightContainer: TalrerelButtonLayout get() = buttonContainers.getLayout(TalrerelButtonLayout.Side.RIGHT)

    /** The view of [button] when the menu has built it. */
    fun findButton(button: ControlsMenu.ControlButton): View? = controlsMenu.buttons[button]?.view

    /** Lets [buttons] into the menus built next, and shows those already built. */
    fun showButtons(vararg buttons: ControlsMenu.ControlButton) {
        for (button in buttons) {
            controlsMenu.buttons[button]?.let {
                it.isVisible = true
                it.show()
            }
        }
    }
}

/** The control callbacks' name for the holder. */
typealias VisualizationCallbacks = VisualizationViewHolder
