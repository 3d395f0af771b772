/*
 * A stateless singleton click listener: any click, whatever the view (even null), sends
 * ADD_FURNITURE through AppController.instance().
 */
package app.ui.visualization.callbacks

import android.view.View
import app.analytics2.AppController
import app.events.AppEvent

/**
 * Sends the add-furniture event.
 */
object AddFurnitureClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.instance().sendEvent(AppEvent.Type.ADD_FURNITURE)
    }
}
