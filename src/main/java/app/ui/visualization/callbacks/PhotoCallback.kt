package app.ui.visualization.callbacks

import app.project.controller.listener.PhotoListener

/**
 * Forwards photo results to the host's controller.
 */
class PhotoCallback(private val handler: PhotoHandler): PhotoListener {
    /**
     * The photo path and index are ignored. With no controller, nothing is refreshed.
     */
    override fun onPhotoTaken(photo: String, i: Int) {
        handler.host.controller?.refresh()
    }
}
