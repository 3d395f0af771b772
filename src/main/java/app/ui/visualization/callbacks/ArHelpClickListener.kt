package app.ui.visualization.callbacks

import android.view.View
import com.talrerel.osmose.core.presentation.registry.Presenters
import app.configurator.model.loading.DialogManager

/**
 * Closes the AR help loading dialog on click.
 */
object ArHelpClickListener: View.OnClickListener {
    /**
     * Closes only the loading dialog with AR help, whichever view was clicked.
     */
    override fun onClick(v: View?) {
        Presenters.configurator().dialogs.dismissDialog(DialogManager.DialogType.LOADING_WITH_AR_HELP)
    }
}
