/*
 * Checks connectivity through the platform's connectivity service.
 */
package app.client.main.android.helpers

import android.content.Context
import android.net.ConnectivityManager

/**
 * Uses the deprecated active-network info; if there is no active network, the result is false.
 */
object Network {
    /** Whether the device is connected to a network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
