/*
 * Linear layout manager that extends the laid-out area by one full screen on each side.
 */
package com.talrerel.osmose.android.util.recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * A linear layout manager that lays out one more screen of items beyond the visible ones, so
 * that they are bound before they scroll in.
 */
class LayoutManagerCachingLinear(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Example: a vertical list 1200 px tall gets 1200 px extra before and after. Index 0 is
        // the start side, index 1 the end side.
        val space = if (orientation == VERTICAL) height else width
        extraLayoutSpace[0] = space
        extraLayoutSpace[1] = space
    }
}
