package app.internal.configurator.core.services.errors

import android.util.Log

/**
 * An error of the app, reported at its [level].
 */
class ErrorEvent(private val level: ErrorLevel, private val throwable: Throwable, private val message: String?) {

    enum class ErrorLevel {
        /** Written to the log only; the screen shows the error itself if it must. */
        SILENT
    }

    fun report() {
        Log.w("ErrorEvent", "$level: ${message ?: throwable.message}", throwable)
    }
}
