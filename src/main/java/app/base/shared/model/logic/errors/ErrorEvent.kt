package app.base.shared.model.logic.errors

import app.base.shared.model.logic.reporting.ErrorReporter

/**
 * An error of the app's background work and how much the user should see of it.
 */
class ErrorEvent private constructor() {

    enum class Severity {
        SILENT,
        DISPLAYED,
    }

    /** An error to handle: it is logged; a displayed one is kept for the screen that shows it. */
    class Report(val severity: Severity, val throwable: Throwable) {
        fun handle() {
            ErrorReporter.logger().logException(throwable, severity == Severity.DISPLAYED)
        }
    }
}
