/*
 * Shows the sender form from dialog_sender_form. When its positive button is checked, the three
 * text fields are read into a SenderFormResult, which goes to the FormCallback with the dialog's
 * key. The dialog must come from newInstance so that DIALOG_KEY is in its arguments. setCallback
 * must run before the button is checked, or nothing is sent.
 */
package app.client.main.android.ui.common.dialogs

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.client.main.android.contracts.callbacks.FormCallback
import app.ui.dialogs.ConfirmationDialog
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import java.io.Serializable

/** The sender's form: the customer's name and phone, and the store's e-mail that the quote goes to. */
class PhoneAndStoreDialog : ConfirmationDialog() {
    /**
     * Null until setCallback is called; without a callback the form is never read or sent.
     */
    private var callback: FormCallback? = null

    fun setCallback(callback: FormCallback?) {
        this.callback = callback
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        builder.setView(R.layout.dialog_sender_form)
    }

    /** The form goes to the owner, which goes on with the process. */
    override fun isPositiveEnabled(): Boolean {
        // With no owner the button counts as disabled and the fields stay unread.
        val owner = callback ?: return false
        // Each field's text is read by its view id, so the result has exactly the keys of FIELDS.
        // The dialog must be showing with this layout, or a !! throws.
        val values = FIELDS.mapValues { (_, id) -> dialog!!.findViewById<EditText>(id)!!.text.toString() }
        // Every call sends the form again, so an owner can get the same values more than once.
        owner.onFormResult(dialogKey!!, SenderFormResult(values))
        return true
    }

    companion object {
        /**
         * A new field needs both a view in the layout and an entry here.
         */
        private val FIELDS = mapOf(
            SenderFormField.NAME to R.id.dialog_sender_form_name,
            SenderFormField.PHONE to R.id.dialog_sender_form_phone,
            SenderFormField.STORE to R.id.dialog_sender_form_store,
        )

        @JvmStatic
        fun newInstance(key: Serializable, title: String, send: String) = PhoneAndStoreDialog().apply {
            arguments = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(POSITIVE_TEXT_KEY, send)
                putSerializable(DIALOG_KEY, key)
            }
        }
    }
}
