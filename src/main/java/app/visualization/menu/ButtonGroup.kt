/*
 * Keeps one key's buttons on a bar and decides which of them show. A plain group shows main and
 * children; a menu shows main when closed, and secondary plus children when open. refresh rebuilds
 * buttons whose view went away, and since markOpen only sets the flag, toLayoutGroup must be
 * called again to show the change.
 */
package app.visualization.menu

import app.visualization.menu.ControlsMenu.ControlButton
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

/**
 * Buttons shown together on a bar under [key]. A group with a [secondary] button is a menu: closed
 * it shows [main]; open it shows [secondary] (the close button) and its [children].
 */
class ButtonGroup(val key: ControlButton, var main: MenuButton?, var secondary: MenuButton?) {

    val children = ArrayList<MenuButton>()

    var isOpen = false

    val isMenu: Boolean get() = secondary != null

    /**
     * Both initial buttons are attached to this group, as refresh does for the buttons it
     * rebuilds.
     */
    init {
        main?.attach(this)
        secondary?.attach(this)
    }

    fun markOpen(open: Boolean) {
        isOpen = open
    }

    /** The buttons that the group stands for: a menu's children (with its toggle when asked), or all of a plain group. */
    fun getChildren(withToggle: Boolean): List<MenuButton> = when {
        !isMenu -> listOfNotNull(main) + children
        // With the toggle, an open menu lists secondary first and a closed one lists main first.
        withToggle -> listOfNotNull(if (isOpen) secondary else main) + children
        else -> children
    }

    /** Makes again, with [constructor], the buttons whose view was removed. */
    fun refresh(constructor: (ControlButton) -> MenuButton) {
        // A button is rebuilt only when its parentView is null, and the replacement keeps the old
        // key.
        main = main?.let { if (it.parentView == null) constructor(it.key).also { b -> b.attach(this) } else it }
        secondary = secondary?.let { if (it.parentView == null) constructor(it.key).also { b -> b.attach(this) } else it }
        for (i in children.indices) {
            // Children are replaced in place, so their order is kept.
            if (children[i].parentView == null) children[i] = constructor(children[i].key).also { it.attach(this) }
        }
    }

    /** The views to show on the bar now. */
    fun toLayoutGroup(): TalrerelButtonLayout.Group {
        val shown = when {
            !isMenu -> listOfNotNull(main) + children
            isOpen -> listOfNotNull(secondary) + children
            else -> listOfNotNull(main)
        }
        // Buttons without a parentView are left out, so the bar may get fewer items than the shown
        // list holds.
        return TalrerelButtonLayout.Group(key, shown.mapNotNull { it.parentView }.map { TalrerelButtonLayout.Item(it) })
    }
}
