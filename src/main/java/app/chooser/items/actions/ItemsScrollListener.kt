/*
 * Forwards every scroll of the items list to ChooserItems_Base.onItemsScrolled with the owning
 * chooser.
 */
package app.chooser.items.actions

import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

class ItemsScrollListener(
    val owner: ChooserItems_Base,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        // Runs the default listener handling before the chooser callback.
        super.onScrolled(recyclerView, dx, dy)
        ChooserItems_Base.onItemsScrolled(owner)
    }
}
