/*
 * A ConfirmationDialog that adds only a factory; its behavior comes from the parent, which reads
 * the arguments set here.
 */
package app.ui.dialogs

import android.os.Bundle

/**
 * A question with a positive answer and cancel; the owner hears the answer through
 * [resultCallback].
 */
class QuestionDialog : ConfirmationDialog() {
    companion object {
        /** [destructive] shows the question in the destructive style. */
        @JvmStatic
        fun newInstance(destructive: Boolean, title: String, message: String, positiveText: String) =
            QuestionDialog().apply {
                // Arguments, unlike fields, are kept when the system recreates the fragment, so
                // the texts survive it.
                arguments = Bundle().apply {
                    putBoolean(DESTRUCTIVE_KEY, destructive)
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    putString(POSITIVE_TEXT_KEY, positiveText)
                }
            }
    }
}
