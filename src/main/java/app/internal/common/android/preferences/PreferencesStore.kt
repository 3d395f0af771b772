package app.internal.common.android.preferences

import android.content.Context
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * The app's preferences on this device.
 */
object PreferencesStore {
    /** Whether the AR check at start found AR supported and installed. */
    const val AR_SUPPORTED = "AR_SUPPORTED"

    private fun prefs(context: Context) = context.getSharedPreferences("osmose", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    @JvmStatic
    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    /** The 3D modes this device can run: AR only where the start's AR check found it. */
    @JvmStatic
    fun getModes(context: Context): Set<Mode3d> =
        Mode3d.values().filterTo(LinkedHashSet()) { it != Mode3d.AR || getBoolean(context, AR_SUPPORTED) }
}
