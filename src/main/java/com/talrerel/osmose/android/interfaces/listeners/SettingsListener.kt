/*
 * Two callbacks for settings rows: one for taps, one for changed values.
 */
package com.talrerel.osmose.android.interfaces.listeners

import app.settings.items.SettingsItem

/** Told of the settings rows that the user taps, and of a row whose value changed. */
interface SettingsListener {
    fun onItemClick(item: SettingsItem)
    fun onItemChanged(item: SettingsItem)
}
