/*
 * Converts the orientation state stream through RxUtils, then subscribes TrackingStateConsumer and
 * an ErrorConsumer to it and returns the result of subscribe as Any.
 */
package app.ui.visualization.callbacks

import app.ar.ArStatesInterface
import app.util.RxUtils

/**
 * Subscribes to the AR orientation state updates
 */
class OrientationStateObservable(
    private val arStates: ArStatesInterface,
    val owner: Visualization3dFragment
) : () -> Any {

    override fun invoke():Any {
        val orientationRx = arStates.orientationState()
        return RxUtils.toRxObservable(orientationRx).subscribe(TrackingStateConsumer, ErrorConsumer(this))
    }
}
