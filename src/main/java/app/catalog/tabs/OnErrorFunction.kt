package app.catalog.tabs

import app.base.BaseActivity
import core.controller.error.ErrorBuilder

/**
 * Forwards errors to [BaseActivity.onError].
 */
private class OnErrorFunction(private val activity: BaseActivity) : (ErrorBuilder.ErrorReport) -> Unit {
    /**
     * Adds nothing to the report; the activity decides how it is shown.
     */
    override fun invoke(report: ErrorBuilder.ErrorReport) {
        activity.onError(report)
    }
}
