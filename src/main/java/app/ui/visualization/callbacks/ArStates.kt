/*
 * Gives AR callback types their local names and stores on the app's scene each distance that the
 * AR stream emits.
 */
package app.ui.visualization.callbacks

import app.analytics2.AppController
import io.reactivex.rxjava3.functions.Consumer

/** The tracking stream's consumer: it keeps the motion tracking state on the scene. */
typealias TrackingStateHandler = OrientationStateConsumer

/** The 3D view, which follows the AR session's states while it lives. */
typealias ArStateWatcher = Visualization3dFragment

/** Keeps the distance that the AR session measures on the scene. */
object DistanceStateConsumer : Consumer<Any> {
    override fun accept(any: Any) {
        // The stream must emit Floats; another type fails the cast.
        AppController.instance().scene().distance = any as Float
    }
}
