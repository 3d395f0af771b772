// Stand-in for ARCore's session on the device (the camera's motion tracking, not available here):
// its states are values that a test or run sets; none is set unless one does, so the 3D view
// hears nothing. Whether ARCore is there at all is the start's check (ArSupport: the device's AR
// feature and the ARCore package), which Robolectric answers "no" unless a test installs them.
package app.ar

import androidx.lifecycle.MutableLiveData

object ArCoreSession : ArStatesInterface {
    val tracking = MutableLiveData<ArStatesInterface.MotionTrackingState>()
    val orientation = MutableLiveData<ArStatesInterface.OrientationState>()
    val distance = MutableLiveData<Float>()

    override fun trackingState() = tracking
    override fun orientationState() = orientation
    override fun distanceState() = distance
}
