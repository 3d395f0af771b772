/*
 * Fades the content container in when the data recycler can scroll along its orientation, and out
 * when it cannot. The animation runs only when this state differs from the one stored on the view
 * holder.
 */
package app.chooser.items.actions

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base.ChooserViewHolder
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

class ScrollAlphaAnimator(
    val chooserItems: ChooserItems_Base,
) : (ChooserViewHolder) -> Unit {
    override fun invoke(viewHolder: ChooserViewHolder) {
        val hasContent =
            if (ChooserItems_Base.isHorizontal(chooserItems)) {
                // Checking both directions asks whether the list can scroll at all, so true means
                // content overflows the viewport.
                viewHolder.dataRecycler.canScrollHorizontally(1) ||
                    viewHolder.dataRecycler.canScrollHorizontally(-1)
            } else {
                viewHolder.dataRecycler.canScrollVertically(1) ||
                    viewHolder.dataRecycler.canScrollVertically(-1)
            }
        // With no content container, nothing animates and the stored state stays unchanged.
        viewHolder.contentContainer?.let { content ->
            if (hasContent != viewHolder.hasContent) {
                ViewAnimator(
                    content,
                    if (hasContent) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                    null,
                ).start()
                // Storing the new state means later calls with the same state start no animation.
                viewHolder.hasContent = hasContent
            }
        }
    }
}
