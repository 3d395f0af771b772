/*
 * A ConfirmationDialog that inflates a password field and checks it when the positive button is
 * pressed; newInstance packs its texts and request key into the arguments.
 */
package app.ui.dialogs

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.callbacks.PasswordCallback
import com.talrerel.osmose.android.poldem.noeme.R
import java.io.Serializable

/**
 * Asks for the password: the positive button closes the dialog only when [controller] accepts
 * the entry, and then tells it which request ([dialogKey]) was unlocked. A wrong entry shows an
 * error and keeps the dialog open.
 */
class PasswordDialog : ConfirmationDialog() {

    var controller: PasswordCallback? = null

    private var passwordField: EditText? = null

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val view = layoutInflater.inflate(R.layout.dialog_password, null)
        passwordField = view.findViewById(R.id.dialog_password_edit)
        builder.setView(view)
    }

    override fun isPositiveEnabled(): Boolean {
        // Without a controller the entry cannot be checked, so the button does nothing.
        val callback = controller ?: return false
        // passwordField is set in configureBuilder, which must have run before this.
        if (!callback.matchesCurrentLogin(passwordField!!.text)) {
            passwordField!!.error = getString(R.string.wrong_password)
            return false
        }
        // The key comes from the arguments; newInstance always stores one under DIALOG_KEY.
        callback.onSettingSelected(dialogKey!!)
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, message: String, positiveText: String, key: Serializable) =
            PasswordDialog().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    putString(POSITIVE_TEXT_KEY, positiveText)
                    // Bundle.putSerializable needs a Serializable key, and the arguments are kept
                    // when the fragment is recreated.
                    putSerializable(DIALOG_KEY, key)
                }
            }
    }
}
