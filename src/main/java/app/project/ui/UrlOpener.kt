/*
 * Launches a view intent for an address and reports whether any app took it.
 */
package app.project.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens a web address in the browser.
 */
object UrlOpener {
    /** False when there is no address or no app can show it. */
    @JvmStatic
    fun open(activity: Activity, url: String?): Boolean = !url.isNullOrBlank() && try {
        // A null or blank address returns false before any intent is built. Only a missing handler
        // is caught; other start failures propagate.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
