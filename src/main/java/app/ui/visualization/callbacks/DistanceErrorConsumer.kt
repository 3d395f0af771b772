package app.ui.visualization.callbacks

import app.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports the distance stream's errors silently; the value must be a Throwable or the cast fails.
 */
class DistanceErrorConsumer<T>(private val owner: DistanceObservableSupplier) : Consumer<T> {

    override fun accept(it: T) {
        owner.owner.errorHandler!!.handle(ErrorEvent.Failure(ErrorEvent.Level.SILENT, it as Throwable))
    }
}
