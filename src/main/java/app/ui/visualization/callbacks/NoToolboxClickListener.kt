package app.ui.visualization.callbacks

import android.view.View
import app.analytics2.AppController
import app.settings.ToolboxMode

object NoToolboxClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        // Switches the settings to NO_TOOLBOX for the whole app, not just this view.
        AppController.component().settings().setToolboxMode(ToolboxMode.NO_TOOLBOX)
    }
}
