/*
 * Holds a bar's buttons by key and enables or dims them.
 */
package com.talrerel.osmose.android.interfaces.controllers.base

import android.view.View
import app.project.ui.AnimationType

/**
 * The buttons of a bottom bar by key; [showAnimation] and [hideAnimation] are those of the bar.
 */
class BottomButtons<K>(
    val bar: View,
    val showAnimation: AnimationType,
    val hideAnimation: AnimationType,
    val buttons: Map<K, View?>
) {
    /**
     * The !! throws for a missing key or for a key that maps to a null view.
     */
    fun getButton(key: K): View = buttons[key]!!

    /** A disabled button is dimmed and can't be tapped. */
    fun setEnabled(key: K, enabled: Boolean) {
        // A key that is missing or maps to null is ignored; a disabled button drops to 0.4 alpha.
        buttons[key]?.let {
            it.isEnabled = enabled
            it.alpha = if (enabled) 1f else 0.4f
        }
    }
}
