/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), a Google service
 * that is not served here: it keeps the user id that crash reports would carry.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var userId: String = ""
        private set

    fun setUserId(id: String) {
        userId = id
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
