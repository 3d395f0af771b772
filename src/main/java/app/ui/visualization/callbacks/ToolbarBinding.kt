package app.ui.visualization.callbacks

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.configurator.model.loading.DialogType
import com.talrerel.osmose.android.poldem.noeme.R
import core.utils.callbacks.DialogCallback

/**
 * Holds the AR loading help views and whether the help is to be shown.
 */
class ToolbarBinding {
    /**
     * ArLoadingRunnable builds nothing while this is false.
     */
    var loadingVisible: Boolean = false

    val views = Views()

    class Views {
        var container: ViewGroup? = null
        var checkBox: CheckBox? = null
        var buttonView: View? = null
        var waitingView: View? = null

        /** The overlay itself, and the views that swap when the user tries to leave during the help. */
        val mainView: View? get() = container
        val outgoing: View? get() = waitingView
        val incoming: View? get() = buttonView

        // Only finds views once the container holds the inflated help layout. A null container
        // leaves all three references unchanged.
        fun bindViews() {
            container?.apply {
                checkBox = findViewById(R.id.fragment_visualization_help_ar_loading_checkbox)
                buttonView = findViewById(R.id.fragment_visualization_help_ar_loading_button)
                waitingView = findViewById(R.id.fragment_visualization_help_ar_loading_waiting)
            }
        }

    }

    /** Binds the help to the activity's overlay [container]. */
    fun bindTo(container: ViewGroup?) {
        views.container = container
        views.bindViews()
    }

    fun detach() {
        views.container = null
        views.checkBox = null
        views.buttonView = null
        views.waitingView = null
    }

    /** Shows the waiting dialog of [type] in [activity]; [onDismiss] makes it cancelable and runs when it is. */
    fun show(activity: Activity, fragmentManager: FragmentManager, type: DialogType, onDismiss: DialogCallback?) {
        // The AR loading shows as the help overlay, with the marker's link and "don't show again".
        if (type == DialogType.LOADING_WITH_AR_HELP) {
            loadingVisible = true
            views.container?.post(ArLoadingRunnable(this, activity))
            return
        }
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(type.name) != null) return
        WaitingDialog().also {
            it.arguments = Bundle().apply { putSerializable(WaitingDialog.TYPE_KEY, type) }
            it.onDismiss = onDismiss
            it.isCancelable = onDismiss != null
        }.show(fragmentManager, type.name)
    }

    fun dismiss(activity: Activity, type: DialogType) {
        if (type == DialogType.LOADING_WITH_AR_HELP) {
            loadingVisible = false
            views.container?.let { HideViewRunnable(it, it).run() }
            return
        }
        val manager = (activity as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager ?: return
        (manager.findFragmentByTag(type.name) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    /** The configurator's waiting dialog: a spinner and the message of its type. */
    class WaitingDialog : DialogFragment() {
        var onDismiss: DialogCallback? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val type = requireArguments().getSerializable(TYPE_KEY) as DialogType
            return AlertDialog.Builder(requireActivity())
                .setView(R.layout.dialog_waiting)
                .setMessage(if (type == DialogType.SAVING) R.string.saving else R.string.loading)
                .create()
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            onDismiss?.let { DialogDismissLambda(it)(dialog) }
        }

        companion object {
            const val TYPE_KEY = "WaitingDialogType"
        }
    }
}
