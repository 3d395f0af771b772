package app.ui.visualization.callbacks

import app.core.base.errors.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports tracking state errors silently
 */
class ErrorReporter(private val source: TrackingStateObservable) : Consumer<Throwable> {
    /**
     * Both the owner's handler and the throwable are forced non-null, so either being null throws
     * here instead of reporting.
     */
    override fun accept(throwable: Throwable?) {
        val handler = source.owner.handler!!
        handler.report(ErrorReport.Failure(ErrorReport.Severity.SILENT, throwable!!))
    }
}
