/*
 * Casts each emitted item to OrientationState, stores it as the scene's trackingState and updates
 * the renderer's orientation; other types throw ClassCastException.
 */
package app.ui.visualization.callbacks

import app.ar.ArStatesInterface
import app.analytics2.AppController as AppCore
import io.reactivex.rxjava3.functions.Consumer

object TrackingStateConsumer : Consumer<Any> {
    override fun accept(any: Any) {
        val state = any as ArStatesInterface.OrientationState
        val session = AppCore.instance().scene()
        session.trackingState = state
        session.supportRenderer.updateOrientation()
    }
}
