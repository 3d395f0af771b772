/*
 * Keeps a back stack of screen items and decides, for each navigation request, whether to push,
 * rewind or do nothing; subclasses do the actual showing. navigate() and tryPop() do nothing while
 * navigation is disabled, whereas push() always acts.
 */
package app.runtime.navigation

import android.os.Parcelable
import com.talrerel.osmose.android.util.NavigationTransition

/**
 * The way through the items of a screen: [hierarchy] holds the items from the root to the shown
 * one. Navigating to an item of the hierarchy returns to it; to another item goes forward to it.
 */
abstract class Navigator<I : Navigator.Item>(val hierarchy: MutableList<I>) {

    /** An item that a screen shows. */
    interface Item : Parcelable

    /** Off until the screen starts: no navigation happens meanwhile. */
    var enabled = false

    fun current(): I? = hierarchy.lastOrNull()

    /**
     * True only when at least one item lies below the shown one.
     */
    fun canGoBack(): Boolean = hierarchy.size > 1

    /** Clears the hierarchy for a new root; false when navigation is off, so the screen closes. */
    fun tryPop(restoring: Boolean): Boolean {
        if (!enabled) return false
        hierarchy.clear()
        return true
    }

    fun push(item: I) {
        hierarchy.add(item)
        show(item, NavigationTransition.FORWARD, true)
    }

    fun navigate(item: I) {
        if (!enabled) return
        val index = hierarchy.indexOf(item)
        if (index < 0) {
            push(item)
        } else if (index < hierarchy.size - 1) {
            // Rewinding from [A, B, C] to A drops B and C, tells C's screen it was left, then
            // shows A with a backward transition. Navigating to the item already on top changes
            // nothing.
            val left = hierarchy.last()
            while (hierarchy.size > index + 1) hierarchy.removeAt(hierarchy.size - 1)
            onReturned(left)
            show(item, NavigationTransition.BACKWARD, true)
        }
    }

    /** Tells the screen of the shown item again, as after a change of its data. */
    fun refresh() {
        current()?.let { show(it, NavigationTransition.NONE, false) }
    }

    /** Tells the screen of the shown item again that it is selected, as after a change of its actions. */
    fun reselect() {
        current()?.let { select(it) }
    }

    protected abstract fun select(item: I)

    /** Shows [item], replacing the shown screen when [replace]. */
    protected abstract fun show(item: I, transition: NavigationTransition, replace: Boolean)

    /** The screen of [left] was left to return to an item before it. */
    protected abstract fun onReturned(left: I)
}
