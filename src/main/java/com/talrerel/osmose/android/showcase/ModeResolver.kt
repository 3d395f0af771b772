/*
 * Keeps one boolean per tip key in a private preferences file. A missing key reads as false, so a
 * new tip shows until resolve stores true. shouldShow also requires the general help switch to be
 * on.
 */
package com.talrerel.osmose.android.showcase

import android.content.Context
import app.catalog.tabs.HelpListener

/**
 * The help-once gate: each first-use tip has a key, and a tip is shown until it is resolved, which
 * the app does when the user closes the tip.
 */
object ModeResolver {

    private const val PREFERENCES = "help"

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** True while the tip under [key] has not been resolved and the general help is on (the settings' help switch). */
    @JvmStatic
    fun shouldShow(context: Context, key: String): Boolean =
        !preferences(context).getBoolean(key, false) && HelpListener(context)

    /** Marks the tip under [key] as seen, so that it is not shown again. */
    @JvmStatic
    fun resolve(context: Context, key: String) {
        // apply writes to disk later but updates memory at once, so shouldShow returns false right
        // after this call.
        preferences(context).edit().putBoolean(key, true).apply()
    }
}
