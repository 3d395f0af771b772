package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.view.View
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Lookup of the views of the top bar.
 */
object ToolbarViewLookup {

    /**
     * Finds the view of the given index in the holder.
     *
     * @param index The view index.
     */
    fun find(ctx: Chooser_Container.ChooserViewHolder, index: Int): View {
        // The indexes are tied to the lazy fields of the holder; any index outside 0 to 5 throws.
        return when (index) {
            0 -> ctx.findView(R.id.fragment_part_chooser_back)
            1 -> ctx.findView(R.id.fragment_part_chooser_background)
            2 -> ctx.findView(R.id.fragment_part_chooser_external_close)
            3 -> ctx.findView(R.id.fragment_part_chooser_close_text)
            4 -> ctx.findView(R.id.fragment_part_chooser_rotate_icon_minus)
            5 -> ctx.findView(R.id.fragment_part_chooser_rotate_icon_plus)
            else -> throw NullPointerException()
        }
    }
}
