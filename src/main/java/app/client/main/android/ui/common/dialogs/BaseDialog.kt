package app.client.main.android.ui.common.dialogs

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.Serializable

/**
 * An alert dialog of the sender: its buttons go to [onClick] and its closing to [onDismiss], which
 * its owner sets again each time the dialog is made or found again.
 */
abstract class BaseDialog : DialogFragment() {
    var onClick: ((DialogInterface, Int) -> Unit)? = null
    var onDismiss: ((DialogInterface) -> Unit)? = null

    fun clearCallbacks() {
        onClick = null
        onDismiss = null
    }

    /** The process that this dialog belongs to. */
    fun processKey(): Any? = arguments?.getSerializable(PROCESS_KEY)

    protected val clickListener = DialogInterface.OnClickListener { dialog, which -> onClick?.invoke(dialog, which) }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(POSITIVE), clickListener)
        configure(builder)
        return builder.create()
    }

    /** Adds the dialog's own views or buttons. */
    protected open fun configure(builder: AlertDialog.Builder) {}

    override fun onDismiss(dialog: DialogInterface) {
        onDismiss?.invoke(dialog)
        super.onDismiss(dialog)
    }

    companion object {
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val POSITIVE = "positive"
        const val PROCESS_KEY = "processKey"

        fun <T : BaseDialog> T.withArguments(title: String?, message: String?, positive: String?, key: Serializable? = null): T = apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
                putString(POSITIVE, positive)
                putSerializable(PROCESS_KEY, key)
            }
        }
    }
}
