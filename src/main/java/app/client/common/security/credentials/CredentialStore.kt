package app.client.common.security.credentials

import android.content.Context
import app.base.common.storage.prefs.PreferenceStore

/** The secrets that the app keeps: the connected user's password and the partner accounts. */
object CredentialStore {
    /** The connected user's password; null when no one is connected. */
    @JvmStatic
    fun password(): String? = PreferenceStore.getPassword()

    /** The account value [key] (ECOLIX_LOGIN, ECOLIX_PASSWORD, ECOLIX_STORE_CODE), empty when unset. */
    @JvmStatic
    fun value(context: Context, key: String): String = PreferenceStore.getString(context, key).orEmpty()
}
