/*
 * Keeps a keyed, ordered map of button groups in step with the child views. addGroup appends a
 * group's views, swapGroup replaces or removes one group in place, and removeAllViews clears both.
 * setRepartition and setExpandPolicy size the items and the bar itself.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * One bar of the 3D screen's controls (a side of [TalrerelButtonContainer]): it shows groups of
 * button views, each group under its key, in the order they were added.
 */
class TalrerelButtonLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class Side { LEFT, TOP, RIGHT, BOTTOM }

    /** How the buttons spread along the bar: packed at its end, evenly, or to both ends. */
    enum class Repartition { END, EVEN, SIDES }

    /** STRECH lets the bar take the whole side, CLASSIC wraps its buttons. */
    enum class ExpandPolicy { STRECH, CLASSIC }

    class Item(val view: View)

    /** The views of one group of buttons, shown together under [key]. */
    class Group(val key: Any, val items: List<Item>)

    /** The groups on the bar, by key, in their order on the bar. */
    val groups = LinkedHashMap<Any, Group>()

    /**
     * Read by itemParams; it stays END until setRepartition changes it.
     */
    private var repartition = Repartition.END

    /** How thick the bar is: its width when vertical, else its height. */
    val size: Int get() = if (orientation == VERTICAL) width else height

    fun hasGroup(key: Any): Boolean = groups.containsKey(key)

    fun addGroup(group: Group) {
        groups[group.key] = group
        // Each view is appended at the current end, so the group's views keep their list order
        // after the views already on the bar.
        group.items.forEach { addItem(it.view, childCount) }
    }

    /**
     * Puts [group] where the group of [key] was (at the end when there was none), or only removes
     * that group when [group] is null; then calls [callback].
     */
    fun swapGroup(key: Any, group: Group?, callback: (() -> Unit)?) {
        val old = groups[key]
        // The old views are detached first, so the index search below never finds them.
        old?.items?.forEach { removeView(it.view) }
        // The new views go before those of the next group on the bar.
        val later = groups.keys.dropWhile { it != key }.drop(1)
        // Example: with groups A (2 views), B (1) and C (2), swapping B for a group of 3 views
        // removes B's view, finds C's first view at index 2 and inserts the new views at 2, 3 and
        // 4. With no later group, or an unknown key, the new views go at the end.
        val index = later.flatMap { groups.getValue(it).items }.map { indexOfChild(it.view) }.firstOrNull { it >= 0 } ?: childCount
        if (group == null) {
            groups.remove(key)
        } else {
            val reordered = LinkedHashMap<Any, Group>()
            // A key that is not yet present is appended first, so the new group stays last after
            // the copy below.
            if (old == null) groups[group.key] = group
            // Copying into a new map puts the new group at the old key's position even when its
            // key differs; the old key is dropped.
            groups.forEach { (k, g) -> if (k == key) reordered[group.key] = group else reordered[k] = g }
            groups.clear()
            groups.putAll(reordered)
            group.items.forEachIndexed { i, item -> addItem(item.view, index + i) }
        }
        // Runs after both the views and the map are updated, including when nothing was removed.
        callback?.invoke()
    }

    override fun removeAllViews() {
        // Clearing the map keeps it in line with the now empty bar.
        super.removeAllViews()
        groups.clear()
    }

    fun setRepartition(repartition: Repartition) {
        this.repartition = repartition
        // END packs the items towards the bottom and end of the bar; the other repartitions centre
        // them.
        gravity = if (repartition == Repartition.END) Gravity.END or Gravity.BOTTOM else Gravity.CENTER
        // Existing items get new params as well, so the whole bar is laid out again under the new
        // repartition.
        for (i in 0 until childCount) getChildAt(i).layoutParams = itemParams()
    }

    fun setExpandPolicy(policy: ExpandPolicy) {
        val size = if (policy == ExpandPolicy.STRECH) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
        // Only the length along the bar changes, and the thickness keeps its params. A bar with no
        // params yet gets the same size on both axes. Reassigning layoutParams makes the view lay
        // out again.
        layoutParams = (layoutParams ?: LayoutParams(size, size)).also {
            if (orientation == VERTICAL) it.height = size else it.width = size
        }
    }

    private fun addItem(view: View, index: Int) {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        // A view still held by another parent would make addView throw, so it is detached first.
        // The index is clamped to 0..childCount, so an index past the end appends.
        addView(view, index.coerceIn(0, childCount), itemParams())
    }

    /**
     * END keeps each item at its own size. Any other repartition gives every item weight 1 and
     * zero length along the bar, so the bar's length is shared equally.
     */
    private fun itemParams() = if (repartition == Repartition.END) {
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    } else if (orientation == VERTICAL) {
        LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f)
    } else {
        LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
    }
}
