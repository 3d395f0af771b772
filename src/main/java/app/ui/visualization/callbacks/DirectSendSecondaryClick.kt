/*
 * A shared click handler: the view's context must be an AppController, whose send recap controller
 * sends directly through the secondary sender.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.catalog.tabs.ChooserHolder
import app.client.lib.android.interfaces.base.AppController
import app.project.ui.DirectSenderConfig
import com.talrerel.osmose.android.interfaces.controllers.Controller

/** The recap's secondary direct-send button: the send recap's selected configurations go through the secondary sender. */
object DirectSendSecondaryClick : (View) -> Unit {
    override fun invoke(view: View) {
        // With no secondary sender for this context, the click does nothing.
        val sender = DirectSenderConfig.secondarySender(view.context) ?: return
        ((view.context as AppController).getController(Controller.ControllerKey.RECAP_SEND) as ChooserHolder).sendDirectly(sender)
    }
}
