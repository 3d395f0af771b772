package app.ui.visualization.callbacks

import app.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer<T>(private val owner: OrientationStateObservable) : Consumer<T> {

    override fun accept(it: T) {
        // Reports orientation errors silently; the value must be a Throwable.
        owner.owner.errorHandler!!.handle(ErrorEvent.Failure(ErrorEvent.Level.SILENT, it as Throwable))
    }
}
