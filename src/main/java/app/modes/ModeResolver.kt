/*
 * Writes the settings' mode switches to the preferences. Store mode is kept as a boolean, and
 * ARCore as selection 1 when it is on and 0 when it is off.
 */
package app.modes

import android.content.Context
import app.base.common.storage.prefs.PreferenceStore

/** The modes that the settings switch: the store mode, which the 3D screen and the app read, and ARCore. */
object ModeResolver {
    @JvmStatic
    fun setStoreMode(context: Context, enabled: Boolean) = PreferenceStore.putBoolean(context, "STORE_MODE", enabled)

    @JvmStatic
    fun setArCoreEnabled(context: Context, enabled: Boolean) = PreferenceStore.setSelection(context, "VISUALIZATION_MODE", if (enabled) 1 else 0)
}
