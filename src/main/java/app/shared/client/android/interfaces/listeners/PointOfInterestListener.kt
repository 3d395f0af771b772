/*
 * Declares callbacks only; selection may pass a null point, so implementers handle that case as
 * well as the clear callback.
 */
package app.shared.client.android.interfaces.listeners

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/** Told when a point of a trend photo is selected or cleared, and when its popup closes. */
interface PointOfInterestListener {
    fun onPointOfInterestSelected(pointOfInformation: PhotoPointOfInformation?)

    fun onPointOfInterestCleared()

    fun onInfoClosed()
}
