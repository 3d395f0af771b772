/*
 * Syncs the chooser toolbar with the action states of the current tab's controller. Back and
 * search fade in or out, search is activated, and the opacity switch shows or hides. Fragment code
 * runs it with the view holder through runIfViewAvailable.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

/**
 * Refreshes the navigation buttons in the part chooser.
 */
class NavigationButtonsUpdater constructor(private val container: Chooser_Container) :
    (Chooser_Container.ChooserViewHolder) -> Unit {

    override fun invoke(value: Chooser_Container.ChooserViewHolder) {

        // Actions available in the current tab.
        val state = container.currentControllerState()
        val actions = state?.actionStates

        // Update the back button.
        val displayBackButton: Boolean =
            actions != null && actions.isEnabled(ChooserController.ChooserAction.BACK)
        // The holder flags record the last shown state, so a fade only runs on a change. With no
        // controller state, as on a targets or tools tab, both buttons fade out.
        if (value.backVisible != displayBackButton) {
            ViewAnimator(
                value.back.value,
                if (displayBackButton) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            ).start()
            value.backVisible = displayBackButton
        }

        // Update the search button.
        val displaySearchButton: Boolean =
            actions != null && actions.isVisible(ChooserController.ChooserAction.SEARCH)
        if (value.searchVisible != displaySearchButton) {
            ViewAnimator(
                value.searchButton(),
                if (displaySearchButton) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            ).start()
            value.searchVisible = displaySearchButton
        }
        // Search is activated only while it is both visible and enabled. When it is visible but
        // disabled, it stays shown but not activated.
        value.searchButton().isActivated =
            displaySearchButton && actions != null && actions.isEnabled(ChooserController.ChooserAction.SEARCH)
        // The opacity switch shows while the current tab's shades may be made see-through.
        value.opacitySwitch().visibility = if (state?.viewConfiguration?.isOpacityActivable == true) View.VISIBLE else View.GONE
    }
}
