package app.client.main.android.ui.common.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.client.main.android.contracts.callbacks.PasswordCallback
import com.talrerel.osmose.android.poldem.noeme.R
import java.io.Serializable

/**
 * Asks for the password before the process goes on: a wrong entry shows an error and keeps the
 * dialog open, so the process waits; cancel stops it.
 */
class PasswordDialog : BaseDialog() {
    var callback: PasswordCallback? = null

    override fun configure(builder: AlertDialog.Builder) {
        val field = EditText(requireContext()).apply {
            id = R.id.dialog_sender_password
            hint = requireArguments().getString(MESSAGE)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        builder.setMessage(null).setView(field).setNegativeButton(android.R.string.cancel, clickListener)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val field = dialog.findViewById<EditText>(R.id.dialog_sender_password)!!
            val owner = callback ?: return@setOnClickListener
            if (owner.checkPassword(field.text)) {
                clearCallbacks()
                dismiss()
                owner.advanceProcess(processKey()!!)
            } else {
                field.error = getString(R.string.sender_wrong_password)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, hint: String, ok: String, key: Serializable) = PasswordDialog().withArguments(title, hint, ok, key)
    }
}
