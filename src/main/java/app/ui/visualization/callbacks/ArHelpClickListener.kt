package app.ui.visualization.callbacks

import android.view.View
import app.analytics2.AppController
import app.configurator.model.loading.DialogManager

/**
 * Closes the AR help loading dialog on click.
 */
object ArHelpClickListener: View.OnClickListener {
    /**
     * Closes only the loading dialog with AR help, whichever view was clicked.
     */
    override fun onClick(v: View?) {
        AppController.getInstance().dialogs().close(DialogManager.DialogType.LOADING_WITH_AR_HELP)
    }
}
