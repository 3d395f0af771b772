package app.catalog.common.dialogs

import android.os.Bundle
import app.ui.dialogs.ConfirmationDialog

/** A confirmation before an action that can't be undone. */
class WarningDialog : ConfirmationDialog() {

    companion object {
        fun create(destructive: Boolean, title: String, message: String, positive: String) =
            WarningDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(DESTRUCTIVE_KEY, destructive)
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    putString(POSITIVE_TEXT_KEY, positive)
                }
            }
    }
}
