/*
 * Holds one on-screen control button: the key it stands for, the tinted view, the parent view that
 * holds it, and enabled and visible flags. A group attaches itself so the button can report which
 * group shows it. remove() takes the parent off its bar.
 */
package app.visualization.menu

import android.view.View
import android.view.ViewGroup
import app.visualization.menu.ControlsMenu.ControlButton

/** A control button on screen: its [key], its view (the part that is tinted) and the whole [parentView]. */
class MenuButton(val key: ControlButton) {

    var view: View? = null

    var parentView: View? = null

    var isEnabled = true

    /** A button set invisible is left out of the menus built next. */
    var isVisible = true

    private var group: ButtonGroup? = null

    fun attach(group: ButtonGroup) {
        this.group = group
    }

    /** The key of the group that shows this button. */
    fun associatedGroup(): ControlButton? = group?.key

    /** Takes the button off its bar; a group's refresh makes it again. */
    fun remove() {
        (parentView?.parent as? ViewGroup)?.removeView(parentView)
        // Both views are cleared, so show() does nothing until a refresh sets them again.
        parentView = null
        view = null
    }

    fun show() {
        parentView?.visibility = View.VISIBLE
        parentView?.alpha = 1f
    }
}
