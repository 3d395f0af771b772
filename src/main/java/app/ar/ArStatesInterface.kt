/*
 * Exposes the AR session's states as LiveData, so an observer gets the latest value when it
 * subscribes and each later change on the main thread.
 */
package app.ar

import androidx.lifecycle.LiveData

/**
 * The AR session's states, as the 3D view follows them: whether motion tracking holds, how the
 * device is held, and the distance to the surface it looks at (in metres).
 */
interface ArStatesInterface {
    enum class MotionTrackingState { OK, LIMITED, LOST }

    enum class OrientationState { HORIZONTAL, VERTICAL, TILTED }

    fun trackingState(): LiveData<MotionTrackingState>
    fun orientationState(): LiveData<OrientationState>
    fun distanceState(): LiveData<Float>
}
