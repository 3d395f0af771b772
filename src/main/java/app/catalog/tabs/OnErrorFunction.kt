/*
 * Wraps a BaseActivity as a function value that hands each error report it receives to the
 * activity's showError.
 */
package app.catalog.tabs

import app.base.BaseActivity
import app.base.shared.model.logic.errors.ErrorEvent as ErrorBuilder

/**
 * Forwards errors to [BaseActivity.showError].
 */
private class OnErrorFunction(private val activity: BaseActivity) : (ErrorBuilder.Report) -> Unit {
    override fun invoke(report: ErrorBuilder.Report) {
        activity.showError(report)
    }
}
