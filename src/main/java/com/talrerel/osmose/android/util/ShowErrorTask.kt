/*
 * Runnable that toasts an error, so it can be passed wherever a Runnable is accepted.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.widget.Toast
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Shows the user the message of [throwable], or the generic error when it has none.
 */
class ShowErrorTask(private val activity: Activity, private val throwable: Throwable) : Runnable {
    override fun run() {
        // A null or empty message falls back to error_generic.
        val message = throwable.message?.takeIf { it.isNotEmpty() } ?: ScreenHelpers.getString(activity, R.string.error_generic)
        // Long toast, shown on the application context.
        Toast.makeText(activity.applicationContext, message, Toast.LENGTH_LONG).show()
    }
}
