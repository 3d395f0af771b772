/*
 * Click listener that smooth-scrolls the owner's data recycler by scrollAmount, using the view
 * holder that runWithViewContent supplies at click time.
 */
package app.chooser.items.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base.ChooserViewHolder
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

class SmoothScrollClickListener(
    val scrollAmount: Int,
    val arrow: View,
    val owner: ChooserItems_Base,
    viewHolder: ChooserViewHolder,
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.runWithViewContent(fun(viewHolder: ChooserViewHolder) {
            // The same value is passed as dx and dy. The recycler zeroes the distance on any axis
            // its layout manager cannot scroll, so only the scrollable axis moves.
            viewHolder.dataRecycler.smoothScrollBy(
                scrollAmount,
                scrollAmount
            )
        })
    }
}
