/*
 * Reports a home-slides refresh failure as a DISPLAYED error on the holder's bound activity, which
 * must be non-null or this throws.
 */
package app.catalog.tabs

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayHandler(
    private val holder: HomeSlidesRefreshAction
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val activity = holder.outer.navigationItem!!
        activity.showError(ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, throwable))
    }
}
