package app.client.main.android.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object Links {
    /** Opens [url] in the app that shows it; false when there is no address or no such app. */
    @JvmStatic
    fun open(activity: Activity, url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
