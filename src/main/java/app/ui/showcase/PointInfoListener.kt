package app.ui.showcase

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * Notified when the information of a point is clicked.
 */
interface PointInfoListener {

    /**
     * Receives the point whose information was clicked.
     */
    fun onPointInfoClicked(point: PhotoPointOfInformation?)
}
