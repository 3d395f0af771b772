/*
 * Adds an optional expandable area to FlexibleViewHolder. A row click asks toggleExpanded for the
 * new state and animates the area open or closed, then lets the normal click handling run.
 */
package ui.recycler.holder

import android.view.View
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Base view holder of the app's lists. A holder that sets [expandLayout] opens or closes it on a
 * click on the row: [toggleExpanded] keeps the new state (in the item) and says whether it is open.
 */
open class BaseViewHolder @JvmOverloads constructor(
    view: View,
    adapter: FlexibleAdapter<*>,
    stickyHeader: Boolean = false
) : FlexibleViewHolder(view, adapter, stickyHeader) {

    /**
     * Null turns expanding off, and clicks go straight to FlexibleViewHolder.
     */
    var expandLayout: View? = null

    fun expand(speed: AnimationSpeed) {
        expandLayout?.let { ViewAnimator(it, AnimationType.EXPAND_HEIGHT).apply { this.speed = speed }.start() }
    }

    fun collapse(speed: AnimationSpeed) {
        expandLayout?.let { ViewAnimator(it, AnimationType.COLLAPSE_HEIGHT).apply { this.speed = speed }.start() }
    }

    /** Switches the expanded state of the item at [position]; true when it is now expanded. */
    open fun toggleExpanded(position: Int): Boolean = false

    override fun onClick(view: View) {
        if (expandLayout != null) {
            // The base toggleExpanded returns false, so without an override the area only ever
            // collapses.
            if (toggleExpanded(flexibleAdapterPosition)) expand(AnimationSpeed.ANIMATE) else collapse(AnimationSpeed.ANIMATE)
        }
        // Called after the animation starts, so the adapter's own click handling still runs.
        super.onClick(view)
    }
}
