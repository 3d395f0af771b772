package app.client.main.android.ui.common.dialogs

/** A message with one button. */
class InfoDialog : BaseDialog() {
    companion object {
        @JvmStatic
        fun newInstance(title: String, message: String, ok: String) = InfoDialog().withArguments(title, message, ok)
    }
}
