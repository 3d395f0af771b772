/*
 * Recomputes the adapter's item width so that the given number of columns fits across the data
 * recycler, then notifies the adapter.
 */
package app.chooser.items.actions

import android.view.ViewGroup
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base.ChooserViewHolder
import app.ui.partchooser.item.PartChooserAdapter as ItemsAdapter

class ColumnWidthUpdater(
    val chooserBase: ChooserViewHolder,
    val padding: Int,
    val columns: Int,
    val layout: ItemsAdapter,
) : () -> Unit {
    override fun invoke() {
        val width = chooserBase.dataRecycler.width -
                chooserBase.dataRecycler.paddingLeft -
                chooserBase.dataRecycler.paddingRight
        val margins = chooserBase.dataRecycler.layoutParams as ViewGroup.MarginLayoutParams
        val rowWidth = width - margins.leftMargin - margins.rightMargin
        // Padding sits between the columns and at both edges, which gives columns + 1 gaps. For
        // example, a 1000-wide row with 3 columns and padding 10 gives (1000 - 40) / 3 = 320.
        // Integer division drops any remainder, and 0 columns throws ArithmeticException.
        layout.itemWidth = (rowWidth - (columns + 1) * padding) / columns
        layout.onItemWidthChanged()
    }
}
