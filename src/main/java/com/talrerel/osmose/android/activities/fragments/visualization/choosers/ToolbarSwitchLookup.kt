package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import androidx.appcompat.widget.SwitchCompat
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Lookup of the two [SwitchCompat] of the chooser.
 */
object ToolbarSwitchLookup {

    /**
     * Finds the switch of the given index in the holder.
     *
     * @param index The switch index.
     */
    fun find(ctx: Chooser_Container.ChooserViewHolder, index: Int): SwitchCompat {
        // Index 0 is the apply everywhere switch and 1 is the opacity switch, matching the lazy
        // fields of the holder.
        return when (index) {
            0 -> ctx.findView(R.id.fragment_part_chooser_apply_everywhere_toggle) as SwitchCompat
            1 -> ctx.findView(R.id.fragment_part_chooser_opacity) as SwitchCompat
            else -> throw NullPointerException()
        }
    }
}
