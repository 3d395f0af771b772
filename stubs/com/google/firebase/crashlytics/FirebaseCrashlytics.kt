/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), a Google service
 * that is not served here: it keeps the user id that crash reports would carry, and the
 * exceptions and log lines that the app records.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var userId: String = ""
        private set

    fun setUserId(id: String) {
        userId = id
    }

    val recorded: MutableList<Throwable> = ArrayList()
    val logs: MutableList<String> = ArrayList()

    fun recordException(error: Throwable) {
        // Only kept in memory, whereas Crashlytics uploads it as a non-fatal report.
        recorded.add(error)
    }

    fun log(line: String) {
        logs.add(line)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
