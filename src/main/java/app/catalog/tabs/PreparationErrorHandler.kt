package app.catalog.tabs

import com.talrerel.osmose.core.logic.errors.ErrorEvent.ErrorLevel
import com.talrerel.osmose.core.logic.errors.ErrorEvent.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows any failure of the options preparation as a displayed error on the manager's activity.
 */
class PreparationErrorHandler<T>(val parent: ProjectOptionsPreparation) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        parent.manager.activity!!.showError(ErrorReport(ErrorLevel.DISPLAYED, error))
    }
}
