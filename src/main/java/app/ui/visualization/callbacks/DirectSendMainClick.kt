/*
 * A shared click handler: the view's context must be an AppController, whose send recap controller
 * sends directly through the main sender.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.catalog.tabs.ChooserHolder
import app.client.lib.android.interfaces.base.AppController
import app.project.ui.DirectSenderConfig
import com.talrerel.osmose.android.interfaces.controllers.Controller

/** The recap's main direct-send button: the send recap's selected configurations go through the main sender. */
object DirectSendMainClick : (View) -> Unit {
    override fun invoke(view: View) {
        // With no main sender for this context, the click does nothing.
        val sender = DirectSenderConfig.mainSender(view.context) ?: return
        ((view.context as AppController).getController(Controller.ControllerKey.RECAP_SEND) as ChooserHolder).sendDirectly(sender)
    }
}
