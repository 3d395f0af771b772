/*
 * Hands a silent-refresh failure to the bound activity with SILENT severity, where the other error
 * handlers here use DISPLAYED.
 */
package app.catalog.tabs

import app.base.shared.model.logic.errors.ErrorEvent as Errors
import io.reactivex.rxjava3.functions.Consumer

class ErrorSilentHandler(
    private val source: SilentRefreshAction
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val activity = source.outer.navigationItem!!
        activity.showError(Errors.Report(Errors.Severity.SILENT, throwable))
    }
}
