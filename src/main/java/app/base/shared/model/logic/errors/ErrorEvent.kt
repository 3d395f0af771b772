/*
 * Gives two ways to deal with a background error. An ErrorEvent writes a warning with its level to
 * the log. A Report carries a severity to an ErrorHandler, whose handle call passes it to
 * ErrorReporter. There a displayed report is logged at error level with its stack trace, and a
 * silent one as a warning.
 */
package app.base.shared.model.logic.errors

import android.util.Log
import app.base.shared.model.logic.reporting.ErrorReporter

/**
 * An error of the app's background work and how much the user should see of it: reported at its
 * [level], or handed on as a [Report] of a [Severity].
 */
class ErrorEvent(private val level: ErrorLevel, private val throwable: Throwable, private val message: String?) {

    enum class ErrorLevel {
        /** Written to the log only; the screen shows the error itself if it must. */
        SILENT
    }

    enum class Severity {
        SILENT,
        DISPLAYED,
    }

    fun report() {
        // The given message wins over the throwable's own.
        Log.w("ErrorEvent", "$level: ${message ?: throwable.message}", throwable)
    }

    /** An error to handle: it is logged; a displayed one is kept for the screen that shows it. */
    class Report(val severity: Severity, val throwable: Throwable) {
        /** False keeps the error out of the error log. */
        var shouldReport = true

        /** The text that the user sees; the error's own message when null. */
        var message: String? = null

        fun handle() {
            if (shouldReport) ErrorReporter.logger().logException(throwable, severity == Severity.DISPLAYED)
        }
    }
}
