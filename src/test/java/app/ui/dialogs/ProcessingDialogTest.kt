/*
 * Checks ProcessingDialog's two phases, a confirmation view and a waiting view, against a listener
 * that logs each call as text with the dialog key and the processing id. show passes the key
 * EXPORT and the id pdf, so the log lines read, for example, request EXPORT pdf. The activity
 * controller is kept, rather than only its activity, so that a test can pause it.
 */
package app.ui.dialogs

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.talrerel.osmose.android.poldem.noeme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProcessingDialogTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val calls = ArrayList<String>()
    private val listener = object : ProcessingDialog.ProcessingListener {
        override fun requestProcessing(dialogKey: Any, processingIdentifier: String?) {
            calls.add("request $dialogKey $processingIdentifier")
        }

        override fun confirmResult(dialogKey: Any) {
            calls.add("confirm $dialogKey")
        }

        override fun cancelProcessing(dialogKey: Any, processingIdentifier: String?) {
            calls.add("cancel $dialogKey $processingIdentifier")
        }
    }

    /**
     * One second of looper time, so delayed posts also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun show(autoStart: Boolean): ProcessingDialog {
        val dialog = ProcessingDialog()
        dialog.arguments = bundleOf(
            ConfirmationDialog.DIALOG_KEY to "EXPORT",
            ProcessingDialog.PROCESSING_IDENTIFIER_KEY to "pdf",
            ProcessingDialog.CONFIRMATION_MESSAGE_KEY to "Export?",
            ProcessingDialog.CONFIRMATION_POSITIVE_KEY to "Go",
            ProcessingDialog.AUTO_START_KEY to autoStart
        )
        dialog.listener = listener
        dialog.show(controller.get().supportFragmentManager, "processing")
        idle()
        return dialog
    }

    /**
     * Looks views up in the dialog's window rather than in the fragment's view.
     */
    private fun ProcessingDialog.view(id: Int): View = dialog!!.findViewById(id)

    @Test
    fun confirmingStartsTheProcessingAndShowsTheWaitingView() {
        val dialog = show(autoStart = false)
        assertEquals(View.VISIBLE, dialog.view(R.id.dialog_processing_confirmation_container).visibility)
        assertEquals(View.GONE, dialog.view(R.id.dialog_processing_waiting_container).visibility)

        // Confirming asks the listener once to start, swaps the containers, and makes the dialog
        // non-cancelable while it waits.
        dialog.view(R.id.dialog_processing_confirm_positive).performClick()
        idle()
        assertEquals(listOf("request EXPORT pdf"), calls)
        assertEquals(View.VISIBLE, dialog.view(R.id.dialog_processing_waiting_container).visibility)
        assertEquals(View.GONE, dialog.view(R.id.dialog_processing_confirmation_container).visibility)
        assertFalse(dialog.isCancelable)
    }

    @Test
    fun autoStartedProcessingIsCancelledOnPause() {
        // With auto start, the request is made as soon as the dialog shows, with no confirmation.
        show(autoStart = true)
        assertEquals(listOf("request EXPORT pdf"), calls)
        // Pausing the activity during processing cancels it with the same key and id.
        controller.pause()
        assertEquals(listOf("request EXPORT pdf", "cancel EXPORT pdf"), calls)
    }
}
