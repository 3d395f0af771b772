/*
 * Reports each received value as a silent ErrorEvent; a value that is not a Throwable makes the
 * cast throw ClassCastException.
 */
package app.ui.visualization.callbacks

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class DistanceErrorConsumer<T : Any>(private val owner: DistanceObservableSupplier) : Consumer<T> {

    override fun accept(it: T) {
        ErrorEvent.Report(ErrorEvent.Severity.SILENT, it as Throwable).handle()
    }
}
