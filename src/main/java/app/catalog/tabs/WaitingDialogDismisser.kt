/*
 * Dismisses the waiting dialog of the given type through the presenter's toolbar binding; needs a
 * bound activity.
 */
package app.catalog.tabs

import app.configurator.model.loading.DialogType

class WaitingDialogDismisser(
    private val presenter: ProjectScreenPresenter,
    private val dialogType: DialogType
) : () -> Unit {
    override fun invoke() = with(presenter) {
        toolbarBinding.dismiss(navigationItem!!, dialogType)
    }
}
