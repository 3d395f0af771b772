/*
 * Reads the stored max count integer and widens it to Double for callers.
 */
package app.catalog.tabs

import android.content.Context
import app.base.common.storage.prefs.PreferenceStore

object MaxCountReader : (Context) -> Double {
    override fun invoke(context: Context): Double =
        PreferenceStore.getInt(context, "CONFIGURATION_MAX_COUNT").toDouble()
}
