/*
 * Casts each emitted item to MotionTrackingState, stores it in the scene's isMotionTrackingOk and
 * refreshes the renderer's motion tracking; other types throw ClassCastException.
 */
package app.ui.visualization.callbacks

import app.ar.ArStatesInterface
import app.analytics2.AppController as AppCore
import io.reactivex.rxjava3.functions.Consumer

object OrientationStateConsumer : Consumer<Any> {
    override fun accept(any: Any) {
        val state = any as ArStatesInterface.MotionTrackingState
        val session = AppCore.instance().scene()
        session.isMotionTrackingOk = state
        session.supportRenderer.updateMotionTracking()
    }
}
