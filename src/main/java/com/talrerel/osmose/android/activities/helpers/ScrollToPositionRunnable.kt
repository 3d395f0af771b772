/*
 * Marks one row of the settings list as selected and asks its adapter to rebind just that row.
 */
package com.talrerel.osmose.android.activities.helpers

import com.talrerel.osmose.android.activities.fragments.SettingsFragment

/**
 * Once the settings list has scrolled, selects the row at [position] and binds it again, so that
 * its field takes the focus (EditTextFocusRunnable). A negative position selects nothing.
 */
class ScrollToPositionRunnable(private val fragment: SettingsFragment, private val position: Int) : Runnable {
    override fun run() {
        // Does nothing while the fragment has no adapter.
        val adapter = fragment.settingsAdapter ?: return
        if (position < 0) return
        adapter.selectedPosition = position
        adapter.notifyItemChanged(position)
    }
}
