/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), a Google service that is
 * not served here: it keeps what the app reports, and keeps nothing while collection is off.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    var isCollectionEnabled = true
        private set

    /** The events logged while collection was on: name and parameters. */
    val events = ArrayList<Pair<String, Bundle>>()
    var userId: String? = null
        private set

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        // Lasts only for this process, whereas Firebase keeps this setting across app restarts.
        isCollectionEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        if (isCollectionEnabled) events.add(name to Bundle(params ?: Bundle()))
    }

    /** Nothing here reads user properties, so none is kept. */
    fun setUserProperty(name: String, value: String?) {
    }

    fun setUserId(id: String?) {
        if (isCollectionEnabled) userId = id
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
