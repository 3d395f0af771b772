/*
 * Runs the wrapped callback if there is one. It then calls dismissNext on the configurator's
 * dialog manager again and again until that returns false, which dismisses queued dialogs one
 * after another.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.core.presentation.registry.Presenters
import core.utils.callbacks.DialogData

/**
 * Poll the dialog.
 */
class PollingCallback(private val callback: DialogData?) : DialogData {

    override fun call() {
        if (callback != null) {
            callback.call()
        }

        // Start polling.
        @Suppress("ConstantConditions")
        var running = true
        while (running) {
            running = Presenters.configurator().dialogs.dismissNext()
        }
    }
}
