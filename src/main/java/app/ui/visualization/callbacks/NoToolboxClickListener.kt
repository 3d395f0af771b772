/*
 * Singleton click handler that sets the app-wide toolbox controller's action to NO_TOOLBOX,
 * whatever view was clicked.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.analytics2.AppController
import app.configurator.model.toolbox.ToolboxAction

object NoToolboxClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        AppController.instance().toolboxController().setAction(ToolboxAction.NO_TOOLBOX)
    }
}
