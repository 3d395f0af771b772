/*
 * Builds a one-button message dialog. newInstance puts the title, message and button text into the
 * arguments that the ConfirmationDialog base reads.
 */
package app.client.main.android.ui.common.dialogs

import android.os.Bundle
import app.ui.dialogs.ConfirmationDialog

/** A message with one button. */
class InfoDialog : ConfirmationDialog() {
    companion object {
        @JvmStatic
        fun newInstance(title: String, message: String, ok: String) = InfoDialog().apply {
            arguments = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(MESSAGE_KEY, message)
                putString(POSITIVE_TEXT_KEY, ok)
                // The cancel flag is written as false. The three texts are stored as given, empty
                // strings included.
                putBoolean(CANCEL_BUTTON_KEY, false)
            }
        }
    }
}
