/*
 * Maps each submenu to its control button and passes open requests to the ControlsMenu, which does
 * the showing, hiding and animation.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.menus

import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

/** Opens or closes the control bars' submenus, as the screen's inputs ask. */
class SubmenuController(private val controlsMenu: ControlsMenu) {

    /**
     * Each constant carries the button whose menu it stands for, so callers name a submenu rather
     * than a button.
     */
    enum class Submenu(val button: ControlsMenu.ControlButton) {
        CAMERA_MODES(ControlsMenu.ControlButton.CAMERA_MODES),
        MENU_CONFIGURATOR(ControlsMenu.ControlButton.MENU_CONFIGURATOR),
        MENU_END_ACTIONS(ControlsMenu.ControlButton.MENU_END_ACTIONS),
        MENU_GENERAL(ControlsMenu.ControlButton.MENU_GENERAL),
    }

    /** Toggles [submenu] (closing the other open ones when [animate]), then calls [callback]. */
    fun open(containers: TalrerelButtonContainer, submenu: Submenu, animate: Boolean, callback: (() -> Unit)?) =
        controlsMenu.showMenuForButton(containers, submenu.button, animate, callback)
}
