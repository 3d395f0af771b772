/*
 * Reports each Throwable it receives as a SILENT ErrorEvent and handles it immediately.
 */
package app.ui.visualization.callbacks

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports tracking state errors silently
 */
class ErrorReporter(private val source: TrackingStateObservable) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ErrorEvent.Report(ErrorEvent.Severity.SILENT, throwable).handle()
    }
}
