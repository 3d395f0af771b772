package app.ui.showcase

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * Callback to know when a point is selected, or when it is attached to or detached from a
 * [PointInfoListener].
 */
interface PointSelectionCallback {

    /**
     * Called when the consumer is attached to a [PointInfoListener].
     */
    fun onPointAttached(target: PointInfoListener)

    /**
     * Called when the consumer is detached from a [PointInfoListener].
     */
    fun onPointDetached(target: PointInfoListener)

    /**
     * Called when a point is selected, or deselected (with a null [point]).
     */
    fun onPointSelected(interactedView: PointInfoListener, point: PhotoPointOfInformation?)
}
