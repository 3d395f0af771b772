/*
 * Clickable span for breadcrumb titles that navigates through the controller and draws without an
 * underline.
 */
package com.talrerel.osmose.android.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem

/** A part of a breadcrumb title: tapping it navigates back to its item. */
class NavigationClickSpan(
    private val controller: AppProjectController,
    private val item: () -> ProjectNavigationItem,
    private val color: Int,
    private val pressedColor: Int
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Clears the pressed look before navigating.
        widget.isPressed = false
        // Does nothing when the controller's state has no navigation.
        controller.state.navigation?.navigate(item())
    }

    override fun updateDrawState(ds: TextPaint) {
        // Uses the pressed color only while the paint's drawable state holds state_pressed; a null
        // state gets the normal color.
        ds.color = if (ds.drawableState?.contains(android.R.attr.state_pressed) == true) pressedColor else color
        ds.isUnderlineText = false
    }
}
