/*
 * Wraps one private SharedPreferences file. The preferences property, set once by init, serves the
 * accessors without a context, while those taking a context open the same file on every call and
 * work before init. Only the context getBoolean applies the defaults map; reads through
 * preferences use their own default values. Writes use apply, so they reach memory at once and
 * disk later.
 */
package app.base.common.storage.prefs

import android.content.Context
import android.content.SharedPreferences
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * The app's stored switches: the download's state, the connected user and the backend's address.
 */
object PreferenceStore {

    /**
     * Every accessor opens the file under this name, so they all see the same values.
     */
    private const val NAME = "osmose"

    /** A fresh install has no data: its first download is a full one. */
    private val defaults = mapOf("FULL_DOWNLOAD" to true)

    /**
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences
        private set

    /** Called once by the application. */
    @JvmStatic
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defaults[key] ?: false)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    /** Keeps the total size of the running files download, so that a restart shows the same total. */
    @JvmStatic
    fun setDownloadSize(size: Long) {
        preferences.edit().putLong("DOWNLOAD_SIZE_ID", size).apply()
    }

    /** Forgets the user connected to the backend, with the email and password they signed in with. */
    @JvmStatic
    fun resetConnectedUser() {
        // One apply removes all three keys together.
        preferences.edit().remove("CONNECTED_USER").remove("EMAIL").remove("PASSWORD").apply()
    }

    /** The connected user's email, null when no one is connected. */
    @JvmStatic
    fun getEmail(): String? = preferences.getString("EMAIL", null)

    /** The connected user's password, which unlocks the store mode; null when no one is connected. */
    @JvmStatic
    fun getPassword(): String? = preferences.getString("PASSWORD", null)

    /** Keeps when the cache was last updated (DateFormats' form); null forgets it. */
    @JvmStatic
    fun setLastCacheUpdate(date: String?) {
        preferences.edit().putString("LAST_CACHE_UPDATE", date).apply()
    }

    /** The currency that prices can always be shown in: the main catalog's. */
    @JvmStatic
    fun getDefaultCurrency(): String = Model.controller().mainCatalog().safeCurrency()

    @JvmStatic
    fun getInt(context: Context, key: String): Int =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    /** The decimal under [key], or [default] while none is stored. */
    @JvmStatic
    fun getDouble(context: Context, key: String, default: Double): Double =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null)?.toDouble() ?: default

    /**
     * Decimals are stored as strings, 1.5 as "1.5", which getDouble parses back; a stored string
     * that is not a number makes getDouble throw NumberFormatException.
     */
    @JvmStatic
    fun putDouble(context: Context, key: String, value: Double) = putString(context, key, value.toString())

    /** The index chosen in the list stored under [key], 0 while none is. */
    @JvmStatic
    fun getSelection(context: Context, key: String?): Int = getInt(context, key.toString())

    /**
     * A null key becomes the key "null", as in getSelection, so the two still match.
     */
    @JvmStatic
    fun setSelection(context: Context, key: String?, position: Int) = putInt(context, key.toString(), position)

    /** The backend's address, set on this device; null when none is. */
    @JvmStatic
    fun apiBaseUrl(): String? = preferences.getString("API_BASE_URL", null)?.takeIf { it.isNotEmpty() }

    /** Whether the AR check at start found AR supported and installed. */
    const val AR_SUPPORTED = "IS_AR_CORE_AVAILABLE"

    @JvmStatic
    fun getString(context: Context, key: String): String? =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null)

    @JvmStatic
    fun putString(context: Context, key: String, value: String) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /** The 3D modes this device can run: AR only where the start's AR check found it. */
    @JvmStatic
    fun getModes(context: Context): Set<Mode3d> =
        Mode3d.values().filterTo(LinkedHashSet()) { it != Mode3d.AR || getBoolean(context, AR_SUPPORTED) }
}
