/*
 * Shows a project refresh failure as a DISPLAYED error, setting its message to the generic error
 * string before handing it to the activity.
 */
package app.catalog.tabs

import app.catalog.tabs.ChooserHolder.ProjectsRefreshAction
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class ErrorMessageHandler(
    private val holder: ProjectsRefreshAction
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Throws if the controller is not bound to an activity when the error arrives.
        val activity = holder.outer.navigationItem!!
        val report = ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, e)
        report.message = ScreenHelpers.getControllerString(holder.outer, R.string.error_generic)
        activity.showError(report)
    }
}
