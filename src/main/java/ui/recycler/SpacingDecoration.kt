/*
 * Sets equal offsets on every side of each item from a spacing value, giving no offset to the
 * full-row view types in bigSpanTypes.
 */
package ui.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacing] pixels between items: half of it on each side of every item, so neighbours are
 * [spacing] apart. Full-row items (headers, footers) get none.
 */
class SpacingDecoration(private val spacing: Int) : ListDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view)
        if (holder != null && bigSpanTypes.contains(holder.itemViewType)) {
            outRect.set(0, 0, 0, 0)
        } else {
            // Integer halving drops an odd pixel: spacing 9 gives 4 per side, so neighbours end 8
            // apart. Items at the list's edges get half spacing there too.
            val half = spacing / 2
            outRect.set(half, half, half, half)
        }
    }
}
