/*
 * Runs a confirmation-then-processing flow inside one inflated layout with three containers: a
 * confirmation view, a waiting view and a result view. Only one of them is faded in at a time,
 * based on currentState. configureBuilder wires the in-layout buttons. startProcessing asks the
 * listener to do the work under dialogKey. The owner then reports the outcome through showResult,
 * which sets the state and calls updateViews. The state and result message are saved and restored
 * across recreation, and onPause cancels any processing still in flight.
 */
package app.ui.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talrerel.osmose.android.poldem.noeme.R
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator as ViewAnimation
import app.project.ui.ViewUtils

/**
 * DialogFragment which provides the following facilities :
 *  * display a message asking the user if he really want to proceed with operation
 *  * display to the user that an operation is currently being run
 *  * Offering the possibility to cancel that operation
 *  * Informing the user when the result is available.
 */
class ProcessingDialog() : ConfirmationDialog() {

    /**
     * START shows the confirmation, PROCESSING the waiting view, RESULTS and ERROR the result
     * view, which the listener reaches through showResult.
     */
    enum class ProcessingSteps {
        ERROR,
        PROCESSING,
        RESULTS,
        START
    }

    /**
     * Callbacks go to the owner: requestProcessing when processing starts, cancelProcessing when
     * the fragment pauses mid-processing, and confirmResult when the result confirm button is
     * pressed. The owner answers requestProcessing by calling showResult.
     */
    interface ProcessingListener {
        /**
         * Request that the processing associated with that dialog instance should be started
         */
        fun requestProcessing(dialogKey: Any, processingIdentifier: String?)

        /** Allow final processing when ending */
        fun confirmResult(dialogKey: Any)

        /**
         * Clean the processing as it is not needed anymore
         */
        fun cancelProcessing(dialogKey: Any, processingIdentifier: String?)
    }

    /**
     * @return Whether starting the operation should happen immediately.
     */
    private val autoStart by lazy {
        // Read once, on first use; missing arguments or a missing key both give false.
        arguments?.let { it.getBoolean(AUTO_START_KEY) } ?: false
    }
    /**
     * Drives updateViews and onStart. onCreate restores it, and onSaveInstanceState writes it.
     */
    private var currentState: ProcessingSteps = ProcessingSteps.START
    /**
     * Text shown in the result view for both RESULTS and ERROR.
     */
    private var resultMessage: String? = ""
    private var waitingContainer: View? = null
    private var resultContainer: View? = null
    private var confirmationContainer: View? = null
    private var confirmButton: View? = null
    private var resultMessageView: TextView? = null
    private var resultValueMessage: String? = ""
    /**
     * Must be set before the user confirms. Without it, startProcessing dismisses the dialog.
     * closeDialog and onPause dereference it with !!.
     */
    var listener: ProcessingListener? = null

    @SuppressLint("InflateParams")
    public override fun configureBuilder(builder: AlertDialog.Builder) {
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_processing, null, false)
        val arguments = arguments!!

        confirmationContainer = v.findViewById(R.id.dialog_processing_confirmation_container)
        with(v.findViewById<TextView>(R.id.dialog_processing_confirm_message)) {
            // A missing key sets a null text, so the view shows no text.
            text = arguments.getString(CONFIRMATION_MESSAGE_KEY, null)
        }
        with(v.findViewById<TextView>(R.id.dialog_processing_confirm_negative)) {
            text = arguments.getString(CONFIRMATION_NEGATIVE_KEY, null)
            // Closes from the confirmation step without telling the listener.
            setOnClickListener { dismiss() }
        }
        with(v.findViewById<TextView>(R.id.dialog_processing_confirm_positive)) {
            text = arguments.getString(CONFIRMATION_POSITIVE_KEY, null)
            setOnClickListener { startProcessing() }
        }
        waitingContainer = v.findViewById(R.id.dialog_processing_waiting_container)
        with(v.findViewById<TextView>(R.id.dialog_processing_waiting_message)) {
            text = arguments.getString(WAITING_MESSAGE_KEY, null)
        }
        resultContainer = v.findViewById(R.id.dialog_processing_result_container)
        confirmButton = v.findViewById<TextView>(R.id.dialog_processing_result_button_confirm)
        resultMessageView = v.findViewById<TextView>(R.id.dialog_processing_result_message)
        // confirmButton is kept as a View so updateViews can toggle its visibility; here it is
        // cast to TextView only to set its label.
        with(confirmButton as TextView) {
            text = arguments.getString(RESULT_CONFIRM_KEY, null)
            setOnClickListener { closeDialog() }
        }
        with(v.findViewById<TextView>(R.id.dialog_processing_result_button_dismiss)) {
            text = arguments.getString(RESULT_CLOSE_KEY, null)
            // Closes without confirmResult, unlike the confirm button.
            setOnClickListener { dismiss() }
        }
        builder.setView(v)
    }

    /**
     * Also drops the listener, so this fragment no longer reaches its owner.
     */
    override fun clearCallbacks() {
        super.clearCallbacks()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved state (first creation), the flow starts at START.
        currentState = if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_STATE_SAVING_KEY)) {
            savedInstanceState.getSerializable(CURRENT_STATE_SAVING_KEY) as ProcessingSteps
        } else {
            ProcessingSteps.START
        }
        resultMessage = if (savedInstanceState != null && savedInstanceState.containsKey(RESULT_MESSAGE_SAVING_KEY)) {
            savedInstanceState.getString(RESULT_MESSAGE_SAVING_KEY)
        } else {
            ""
        }
        resultValueMessage = if (savedInstanceState != null && savedInstanceState.containsKey(RESULT_VALUE_SAVING_KEY)) {
            savedInstanceState.getString(RESULT_VALUE_SAVING_KEY)
        } else {
            ""
        }
    }

    /**
     * The listener should be notified that the processing has stopped
     */
    override fun onPause() {
        super.onPause()
        // onPause runs before onSaveInstanceState. A dialog recreated while PROCESSING is
        // therefore saved as START, after the listener has been told to cancel. A dialog recreated
        // in RESULTS keeps RESULTS, and onStart redraws the result view.
        if (currentState == ProcessingSteps.PROCESSING) {
            // Requires the listener, dialogKey and arguments to be set; each is dereferenced with
            // !!.
            listener!!.cancelProcessing(dialogKey!!, getArguments()!!.getString(PROCESSING_IDENTIFIER_KEY))
            currentState = ProcessingSteps.START
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(CURRENT_STATE_SAVING_KEY, currentState)
        outState.putString(RESULT_MESSAGE_SAVING_KEY, resultMessage)
        outState.putString(RESULT_VALUE_SAVING_KEY, resultValueMessage)
    }

    /**
     * Start the processing if necessary
     */
    override fun onStart() {
        super.onStart()
        // Auto-start fires only from START. For example, after onPause resets a PROCESSING dialog
        // to START, a later onStart with AUTO_START_KEY true requests processing again. Without
        // that key, the confirmation view is shown instead.
        if (currentState == ProcessingSteps.START && autoStart) {
            startProcessing()
        } else {
            updateViews()
        }
    }

    private fun startProcessing() {
        // Without a listener, no one would ever call showResult, so the dialog is dismissed rather
        // than left waiting.
        if (listener != null) {
            // The state is set before the request. If the listener calls showResult synchronously,
            // the state becomes RESULTS or ERROR, and the updateViews call below then draws that
            // result rather than the waiting view.
            currentState = ProcessingSteps.PROCESSING
            listener!!.requestProcessing(dialogKey!!, arguments!!.getString(PROCESSING_IDENTIFIER_KEY))
            updateViews()
        } else {
            dismiss()
        }
    }

    /**
     * Finish the current process and notify the listener unless it failed
     */
    private fun closeDialog() {
        // An error skips confirmResult, but the dialog is dismissed either way.
        if (currentState != ProcessingSteps.ERROR) {
            listener!!.confirmResult(dialogKey!!)
        }
        dismiss()
    }

    /**
     * Shows the result of the requested processing, or its error when [success] is false
     */
    fun showResult(message: String?, success: Boolean) {
        resultMessage = message
        currentState = if (success) ProcessingSteps.RESULTS else ProcessingSteps.ERROR
        updateViews()
    }

    /**
     * Shows the containers matching the current state
     */
    fun updateViews() {
        // Each branch fades in exactly one container and fades out the other two with hideOnEnd
        // set. The START branch uses zero delay so the confirmation view shows at once.
        when (currentState) {
            ProcessingSteps.START -> {
                setCancelable(true)
                with(confirmationContainer!!) {
                    ViewAnimation(
                            this,
                            AnimationType.ALPHA_IN,
                            null
                    ).apply { delay = 0 }.start()
                }
                ViewAnimation(waitingContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    hideOnEnd = true
                    delay = 0
                }.start()
                with(resultContainer!!) {
                    ViewAnimation(
                            this,
                            AnimationType.ALPHA_OUT,
                            null
                    ).apply { hideOnEnd = true; delay = 0 }.start()
                }
            }
            ProcessingSteps.PROCESSING -> {
                // The dialog cannot be cancelled while processing, so back or an outside touch
                // will not close it mid-operation; onPause handles cancellation instead.
                setCancelable(false)
                ViewAnimation(
                        confirmationContainer!!,
                        AnimationType.ALPHA_OUT,
                        null
                ).apply { hideOnEnd = true }.start()
                with(waitingContainer!!) {
                    ViewAnimation(this, AnimationType.ALPHA_IN, null).start()
                }
                ViewAnimation(
                        resultContainer!!,
                        AnimationType.ALPHA_OUT,
                        null
                ).apply { hideOnEnd = true }.start()
            }
            ProcessingSteps.RESULTS -> {
                setCancelable(true)
                resultMessageView!!.setText(resultMessage)
                // The result text is shown in the primary text colour on success, and in red_400
                // in the ERROR branch.
                resultMessageView!!.setTextColor(ViewUtils.getColor(context!!, R.color.primaryTextColor))
                ViewAnimation(
                        confirmationContainer!!,
                        AnimationType.ALPHA_OUT,
                        null
                ).apply { hideOnEnd = true }.start()
                ViewAnimation(
                        waitingContainer!!,
                        AnimationType.ALPHA_OUT,
                        null
                ).apply { hideOnEnd = true }.start()
                // The confirm button is visible only in RESULTS. This is how closeDialog, and so
                // confirmResult, is reached after success.
                confirmButton!!.setVisibility(View.VISIBLE)
                with(resultContainer!!) {
                    ViewAnimation(this, AnimationType.ALPHA_IN, null).start()
                }
            }
            ProcessingSteps.ERROR -> {
                setCancelable(true)
                resultMessageView!!.setText(resultMessage)
                resultMessageView!!.setTextColor(ViewUtils.getColor(context!!, R.color.red_400))
                ViewAnimation(
                        confirmationContainer!!,
                        AnimationType.ALPHA_OUT,
                        null
                ).apply { hideOnEnd = true }.start()
                ViewAnimation(
                        waitingContainer!!,
                        AnimationType.ALPHA_OUT,
                        null
                ).apply { hideOnEnd = true }.start()
                // In ERROR, only the dismiss button remains, so the listener's confirmResult is
                // never offered for a failed run.
                confirmButton!!.setVisibility(View.GONE)
                ViewAnimation(resultContainer!!, AnimationType.ALPHA_IN, null).start()
            }
        }
    }

    /**
     * The public keys are fragment arguments the caller sets. The private keys name entries in the
     * saved instance state.
     */
    companion object {

        //Query data
        public const val PROCESSING_IDENTIFIER_KEY = "ProcessingIdentifierKey"
        public const val CONFIRMATION_MESSAGE_KEY = "ConfirmationMessageKey"
        public const val CONFIRMATION_NEGATIVE_KEY = "ConfirmationNegativeKey"
        public const val CONFIRMATION_POSITIVE_KEY = "ConfirmationPositiveKey"
        public const val WAITING_MESSAGE_KEY = "WaitingMessageKey"
        public const val RESULT_CONFIRM_KEY = "RESULT_CONFIRM_KEY"
        public const val RESULT_CLOSE_KEY = "RESULT_CLOSE_KEY"
        /**
         * Read as a boolean. When it is true, onStart calls startProcessing without waiting for
         * the confirm button.
         */
        public const val AUTO_START_KEY = "AutoStartKey"
        //Saving instance states:
        private const val CURRENT_STATE_SAVING_KEY = "CURRENT_STATE_SAVING_KEY"
        private const val RESULT_MESSAGE_SAVING_KEY = "RESULT_MESSAGE_SAVING_KEY"
        private const val RESULT_VALUE_SAVING_KEY = "RESULT_VALUE_SAVING_KEY"
    }
}
