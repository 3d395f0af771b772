/*
 * Shows a waiting dialog of the given type on the bound activity's fragment manager and passes the
 * optional dismiss callback; as a () -> Unit it can be pushed onto the presenter's eventQueue.
 */
package app.catalog.tabs

import app.configurator.model.loading.DialogType
import core.utils.callbacks.DialogCallback

class WaitingDialogShower(
    private val presenter: ProjectScreenPresenter,
    private val dialogType: DialogType,
    private val onDismiss: DialogCallback?
) : () -> Unit {
    override fun invoke() = with(presenter) {
        toolbarBinding.show(
            navigationItem!!,
            navigationItem!!.supportFragmentManager,
            dialogType,
            onDismiss
        )
    }
}
