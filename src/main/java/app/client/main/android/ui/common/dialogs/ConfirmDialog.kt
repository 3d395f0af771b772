package app.client.main.android.ui.common.dialogs

import androidx.appcompat.app.AlertDialog

/** A question: the positive button, and with [withCancel] a cancel (negative) button. */
class ConfirmDialog : BaseDialog() {
    override fun configure(builder: AlertDialog.Builder) {
        if (requireArguments().getBoolean(WITH_CANCEL)) builder.setNegativeButton(android.R.string.cancel, clickListener)
    }

    companion object {
        private const val WITH_CANCEL = "withCancel"

        @JvmStatic
        fun newInstance(withCancel: Boolean, title: String, message: String, positive: String) =
            ConfirmDialog().withArguments(title, message, positive).apply { requireArguments().putBoolean(WITH_CANCEL, withCancel) }
    }
}
