/*
 * A stateless singleton click listener: any click sends WHITEPAGE_OPEN_CAMERA through
 * AppController.getInstance(), ignoring the view.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.analytics2.AppController
import app.events.AppEvent

/**
 * Sends the white page open-camera event.
 */
object OpenCameraClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.getInstance().sendEvent(AppEvent.Type.WHITEPAGE_OPEN_CAMERA)
    }
}
