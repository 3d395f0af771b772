package app.catalog.tabs

import android.content.Context
import common.prefs.Preferences

/**
 * Stored as an int and widened to Double for callers.
 */
object MaxCountReader : (Context) -> Double {
    override fun invoke(context: Context): Double =
        Preferences.getInt(context, "CONFIGURATION_MAX_COUNT").toDouble()
}
