/*
 * Subscribes to the AR distance state on each invocation and returns the Disposable, which the
 * caller disposes to stop updates.
 */
package app.ui.visualization.callbacks

import app.ar.ArStatesInterface
import app.util.RxUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.functions.Functions

class DistanceObservableSupplier(
    private val arStatesInterface: ArStatesInterface,
    val owner: ArStateWatcher
) : () -> Disposable {

    /**
     * Values go to DistanceStateConsumer, errors to a new DistanceErrorConsumer, completion does
     * nothing.
     */
    override fun invoke(): Disposable {
        // Errors are reported silently through the owner's error handler
        return RxUtils.toRxObservable(arStatesInterface.distanceState())
            .subscribe(DistanceStateConsumer, DistanceErrorConsumer<Throwable>(this), Functions.EMPTY_ACTION)
    }
}
