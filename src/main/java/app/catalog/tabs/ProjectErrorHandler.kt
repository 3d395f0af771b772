/*
 * Turns an error from ProjectPreparation into a DISPLAYED error report shown by the manager's
 * activity.
 */
package app.catalog.tabs

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class ProjectErrorHandler<T>(val parent: ProjectPreparation) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        parent.manager.activity!!.showError(ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, error))
    }
}
