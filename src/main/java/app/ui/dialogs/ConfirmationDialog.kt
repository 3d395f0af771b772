package app.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import android.app.Dialog
import com.talrerel.osmose.android.poldem.noeme.R
import app.client.lib.common.model.helpers.DialogHelper

/**
 * Displays a configurable dialog to confirm or update something
 * Defaults to showing a negative button
 * Subclasses can override [configureBuilder] to customize the dialog
 */
abstract class ConfirmationDialog : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    private var positiveText: String? = null
    private var neutralText: String? = null
    private var negativeText: String? = null

    /**
     * Receives the dialog and one of the DialogInterface.BUTTON_* constants for the button that
     * was pressed.
     */
    var resultCallback: ((dialog: DialogInterface, which: Int) -> Unit)? = null
    var dismissCallback: ((dialog: DialogInterface) -> Unit)? = null
    private var destructive = false
    private var showNegativeButton = true
    val disposables = DialogHelper()

    /**
     * Key stored in the arguments to tell the requests apart
     */
    public val dialogKey: Any? get() = requireArguments().getSerializable(DIALOG_KEY)

    /**
     * If the dialog doesnt have specific logic to perform then it can be dismissed with positive status
     */
    public open fun isPositiveEnabled(): Boolean {
        return true
    }

    /**
     * Checked before the negative button notifies the callback
     */
    fun confirmNegative(): Boolean {
        return true
    }

    /**
     * Checked before the neutral button notifies the callback
     */
    fun confirmNeutral(): Boolean {
        return true
    }

    /**
     * Releases the result and dismiss callbacks
     */
    open fun clearCallbacks() {
        dismissCallback = null
        resultCallback = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissCallback?.invoke(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            destructive = it.getBoolean(DESTRUCTIVE_KEY, false)
            showNegativeButton = it.getBoolean(CANCEL_BUTTON_KEY, true)
            title = it.getString(TITLE_KEY, null)
            message = it.getString(MESSAGE_KEY, null)
            positiveText = it.getString(POSITIVE_TEXT_KEY, null)
            // The negative text falls back to the platform cancel string when the key is absent,
            // so a shown negative button always has a label.
            negativeText = it.getString(NEGATIVE_TEXT_KEY, getString(android.R.string.cancel))
            neutralText = it.getString(NEUTRAL_TEXT_KEY, null)
        } ?: run { negativeText = getString(android.R.string.cancel) }
    }

    /**
     * Lets subclasses customize the builder before the dialog is created.
     */
    open fun configureBuilder(builder: AlertDialog.Builder) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Destructive mode only swaps the theme. Buttons and callbacks are the same in both
        // branches.
        val builder = if (destructive) AlertDialog.Builder(requireActivity(), R.style.TalrerelDestructiveDialog)
        else AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(message)
        // Buttons are only added when a positive text is given
        if (positiveText != null) {
            // The click listener is null here and replaced in the show listener, so a click does
            // not close the dialog by itself and positive clicks can be blocked by
            // isPositiveEnabled.
            builder.setPositiveButton(positiveText, null)
            if (showNegativeButton) builder.setNegativeButton(negativeText, null)
            neutralText?.let {
                builder.setNeutralButton(neutralText, null)
            }
        }

        // Customization
        configureBuilder(builder)
        // Create the dialog itself
        val alertDialog = builder.create()
        // Window flags and button listeners are set on the created dialog because the builder
        // cannot set them. Buttons only exist once the dialog is shown.
        with(alertDialog) {
            // Keep the dialog not focusable until it is shown
            window!!.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            // Use the same system UI visibility as the activity
            window!!.decorView.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility

            // Each button notifies the callback, then dismisses the fragment
            setOnShowListener { di ->
                // Make the window focusable again and apply its attributes
                dialog?.window?.let { window ->
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    val windowManager =
                        requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    // updateViewLayout needs a view that is already attached to the window
                    // manager, so a detached decor view is skipped.
                    if (window.decorView.isAttachedToWindow) {
                        windowManager.updateViewLayout(
                            window.decorView,
                            window.attributes
                        )
                    }
                }

                // getButton returns null for buttons that were never added, so the safe call skips
                // them.
                getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                    if (isPositiveEnabled()) {
                        // The callback is invoked before dismiss, so it runs while the dialog
                        // interface is still valid.
                        resultCallback?.invoke(
                            di,
                            DialogInterface.BUTTON_POSITIVE
                        )
                        this@ConfirmationDialog.dismiss()
                    }
                }
                getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener {
                    confirmNeutral()
                    resultCallback?.invoke(di, DialogInterface.BUTTON_NEUTRAL)
                    this@ConfirmationDialog.dismiss()
                }
                getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
                    confirmNegative()
                    resultCallback?.invoke(di, DialogInterface.BUTTON_NEGATIVE)
                    this@ConfirmationDialog.dismiss()
                }
            }
        }
        return alertDialog
    }

    /**
     * Subscriptions held in disposables end when the fragment stops, not when it is destroyed.
     */
    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    companion object {
        /**
         * Set dialog key to distinguish multiple requests.
         */
        public const val DIALOG_KEY = "DialogKey"
        public const val TITLE_KEY = "TitleKey"
        public const val MESSAGE_KEY = "MessageKey"
        /**
         * Whether the negative button is shown, true by default.
         */
        public const val CANCEL_BUTTON_KEY = "CancelButtonKey"
        /**
         * Makes the dialog use the destructive style
         */
        public const val DESTRUCTIVE_KEY = "DestructiveModeKey"
        /**
         * If set, the positive button is created, along with the other buttons.
         */
        public const val POSITIVE_TEXT_KEY = "PositiveTextKey"
        /**
         * Text of the negative button, defaults to cancel.
         */
        public const val NEGATIVE_TEXT_KEY = "NegativeTextKey"
        /**
         * If set, a third button is created.
         */
        public const val NEUTRAL_TEXT_KEY = "NeutralTextKey"
    }
}
