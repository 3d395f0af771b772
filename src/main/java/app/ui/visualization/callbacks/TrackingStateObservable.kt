/*
 * Converts the tracking state stream through RxUtils, then subscribes TrackingStateHandler with an
 * ErrorReporter for errors and returns the result of subscribe as Any.
 */
package app.ui.visualization.callbacks

import app.ar.ArStatesInterface
import app.util.RxUtils

/**
 * Subscribes to the AR tracking state updates
 */
class TrackingStateObservable constructor(
    private val arStates: ArStatesInterface,
    val owner: Visualization3dFragment
) : () -> Any {

    override fun invoke(): Any {
        val subject = arStates.trackingState()
        return RxUtils.toRxObservable(subject).subscribe(TrackingStateHandler, ErrorReporter(this))
    }
}
