package app.client.main.android.ui.common.dialogs

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.client.main.android.contracts.callbacks.FormCallback
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import java.io.Serializable

/** The sender's form: the customer's name and phone, and the store's e-mail that the quote goes to. */
class PhoneAndStoreDialog : BaseDialog() {
    private var callback: FormCallback? = null

    fun setCallback(callback: FormCallback?) {
        this.callback = callback
    }

    override fun configure(builder: AlertDialog.Builder) {
        builder.setView(R.layout.dialog_sender_form).setNegativeButton(android.R.string.cancel, clickListener)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val values = FIELDS.mapValues { (_, id) -> dialog.findViewById<EditText>(id)!!.text.toString() }
            val owner = callback ?: return@setOnClickListener
            clearCallbacks()
            dismiss()
            owner.onFormResult(processKey()!!, SenderFormResult(values))
        }
    }

    companion object {
        private val FIELDS = mapOf(
            SenderFormField.NAME to R.id.dialog_sender_form_name,
            SenderFormField.PHONE to R.id.dialog_sender_form_phone,
            SenderFormField.STORE to R.id.dialog_sender_form_store,
        )

        @JvmStatic
        fun newInstance(key: Serializable, title: String, send: String) = PhoneAndStoreDialog().withArguments(title, null, send, key)
    }
}
