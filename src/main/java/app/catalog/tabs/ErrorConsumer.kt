package app.catalog.tabs

import app.errors.ErrorMapper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import q1.b.a.e.f

class ErrorConsumer<T>(
    settings: Configuration?,
    private val handler: ProjectDeleteErrorHandler,
    identifiers: Configuration?,
) : f<T> {
    /**
     * Casts unchecked: a value that is not a Throwable throws ClassCastException here.
     */
    override fun accept(value: T) {
        val throwable = value as Throwable
        // Throws if the handler's activity is gone when the error arrives.
        val activity = handler.activity!!
        activity.showError(ErrorMapper.map(throwable, handler.activity!!))
    }
}
