/*
 * Writes errors to the log through a single instance, reached only through logger() because the
 * constructor is private. An important error goes at error level with its stack trace, and any
 * other as a one-line warning without it. logDetails joins its lines with commas.
 */
package app.base.shared.model.logic.reporting

import android.util.Log

/**
 * Writes the app's errors to the log.
 */
class ErrorReporter private constructor() {

    /** Logs [e]; [important] ones at error level, the others at warning level. */
    fun logException(e: Throwable, important: Boolean) {
        if (important) Log.e("ErrorReporter", e.toString(), e) else Log.w("ErrorReporter", e.toString())
    }

    /** Logs the [details] that tell what an error was about. */
    fun logDetails(details: List<String>) {
        Log.w("ErrorReporter", details.joinToString())
    }

    companion object {
        private val logger = ErrorReporter()

        @JvmStatic
        fun logger(): ErrorReporter = logger
    }
}
