/*
 * Stand-in for the Branch SDK's stored preferences (io.branch.sdk.android), under the names the
 * app calls: G string, F long, A boolean.
 */
package io.branch.referral

import android.content.Context
import android.content.SharedPreferences

class PrefHelper private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("branch_referral_shared_pref", Context.MODE_PRIVATE)

    fun G(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun F(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun A(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        @JvmStatic
        fun o(context: Context) = PrefHelper(context)
    }
}
