package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton

/**
 * Lookup of the action bar buttons (close, search, tools opener).
 */
object ToolbarButtonLookup {

    /**
     * Finds the button of the given index in the holder.
     *
     * @param index The button index.
     */
    fun find(ctx: Chooser_Container.ChooserViewHolder, index: Int): TalrerelImageButton {
        // The indexes 0, 1 and 2 are used by ChooserViewHolder for the close, search and tools
        // opener buttons; any other index throws.
        return when (index) {
            0 -> ctx.findView(R.id.fragment_part_chooser_close_button) as TalrerelImageButton
            1 -> ctx.findView(R.id.fragment_part_chooser_search_button) as TalrerelImageButton
            2 -> ctx.findView(R.id.fragment_part_chooser_tools_opener) as TalrerelImageButton
            else -> throw NullPointerException()
        }
    }
}
