/*
 * Opens a link's target from the launching intent. Creation shows the start screen, attaches the
 * opening manager as a deep-link opening, marks the session as started and lets the manager
 * continue. Destruction detaches the manager so it no longer holds the activity.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * Opens the app from a link or a QR code: shows the start screen while [AppOpeningManager] reads
 * the link that the launching intent carries and opens its target.
 */
class LinkActivity : AppCompatActivity() {
    private val openingManager = AppOpeningManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        // The manager is attached before continueStartup runs, and sessionStarted is set in
        // between, so it continues from this activity as a session already under way.
        openingManager.attach(this, AppOpeningManager.OpeningOrigin.DEEP_LINK)
        // The data was loaded by the app's start; the session is under way.
        openingManager.sessionStarted = true
        openingManager.continueStartup()
    }

    override fun onDestroy() {
        openingManager.detach()
        super.onDestroy()
    }

    companion object {
        /**
         * Prepares [intent], which the caller then starts from [activity], to open its screen in the
         * app's own task when [activity] was opened by a link from another app. It starts nothing.
         */
        @JvmStatic
        fun launch(activity: Activity, intent: Intent) {
            if (activity is LinkActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
