/*
 * Reacts to a store-mode switch change. Turning it on shows a password dialog wired to the
 * SettingsController, and turning it off calls toggleStoreMode(false) directly. Enabling therefore
 * completes through the controller's passwordStoreModeListener, not inside this class.
 */
package app.catalog.tabs

import android.widget.CompoundButton
import app.ui.dialogs.PasswordDialog
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Toggle the store mode
 */
class StoreModeToggleListener(private val activity: SettingsController) : (CompoundButton, Boolean) -> Unit {
    override fun invoke(switchView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            PasswordDialog.newInstance(
                ScreenHelpers.getControllerString(activity, R.string.unlock_store_mode),
                ScreenHelpers.getControllerString(activity, R.string.please_enter_password_store_mode),
                ScreenHelpers.getControllerString(activity, R.string.unlock),
                SettingsController.DialogTag.PASSWORD_STORE_MODE
            ).apply {
                // Back presses and outside taps cannot dismiss the dialog.
                setCancelable(false)
                controller = this@StoreModeToggleListener.activity
                // The dialog's outcome goes to the controller's passwordStoreModeListener rather
                // than back to this listener.
                resultCallback = this@StoreModeToggleListener.activity.passwordStoreModeListener
            }.show(
                activity.activity!!.supportFragmentManager,
                SettingsController.DialogTag.PASSWORD_STORE_MODE.tag(activity)
            )
        } else {
            // Disable
            activity.toggleStoreMode(false)
        }
    }
}
