/*
 * Error callback of the project list load; ErrorMapper turns the error into what showError
 * displays.
 */
package app.catalog.tabs

import app.base.shared.android.errors.ErrorMapper
import io.reactivex.rxjava3.functions.Consumer

/** A failed load is shown on the controller's activity, while it has one. */
class ProjectsErrorConsumer(private val loader: ProjectsLoader) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // With no bound activity the error is dropped.
        val activity = loader.owner.outer.activity ?: return
        activity.showError(ErrorMapper.map(error, activity))
    }
}
