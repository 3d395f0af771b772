/*
 * Handles a failed project deletion. It logs the project's error details, shows the error as a
 * SILENT report on the outer activity, and clears the outer controller's selected project.
 */
package app.catalog.tabs

import app.base.shared.model.logic.errors.ErrorEvent.Severity as ErrorLevel
import app.base.shared.model.logic.errors.ErrorEvent.Report as ErrorReport
import app.base.shared.model.logic.reporting.ErrorReporter
import core.model.errors.ErrorDetailsCollector
import core.model.errors.ProjectErrorDetails
import io.reactivex.rxjava3.functions.Consumer

class ProjectDeleteErrorHandler<T>(val holder: ProjectLoader) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        val activity = holder.holder.outer.activity!!
        val report = ErrorReport(ErrorLevel.SILENT, error)
        holder.project.apply {
            // Collecting and logging details is best effort: any failure is swallowed, so the
            // report is still shown and the selection still cleared.
            try {
                val trace = ArrayList<String>()
                ErrorDetailsCollector(ProjectErrorDetails(this))(trace)
                ErrorReporter.logger().logDetails(trace)
            } catch (ignored: Throwable) {
            }
        }
        activity.showError(report)

        holder.holder.outer.selectedProject = null
    }
}
