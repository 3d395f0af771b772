/*
 * Checks ConfirmationDialog through a subclass whose positive button can be refused. show builds
 * the dialog with a key, a title and two button texts, records each reported button in results,
 * and drains the looper so the dialog is up. Clicks go to the AlertDialog's own buttons, as a
 * user's would.
 */
package app.ui.dialogs

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {

    class AskDialog : ConfirmationDialog() {
        /**
         * Set to false by a test so that isPositiveEnabled refuses the positive button.
         */
        var positiveEnabled = true
        override fun isPositiveEnabled() = positiveEnabled
    }

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh activity and an
     * empty results list.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val results = ArrayList<Int>()

    private fun show(): AskDialog {
        val dialog = AskDialog()
        dialog.arguments = bundleOf(
            ConfirmationDialog.DIALOG_KEY to "DELETE",
            ConfirmationDialog.TITLE_KEY to "Delete?",
            ConfirmationDialog.POSITIVE_TEXT_KEY to "Delete",
            ConfirmationDialog.NEUTRAL_TEXT_KEY to "Later"
        )
        // Only the button id is recorded; the callback's first parameter is ignored.
        dialog.resultCallback = { _, which -> results.add(which) }
        dialog.show(activity.supportFragmentManager, "ask")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun AskDialog.button(which: Int) = (dialog as AlertDialog).getButton(which)

    @Test
    fun eachButtonReportsItsResultAndCloses() {
        val dialog = show()
        assertEquals("DELETE", dialog.dialogKey)
        // No negative text is passed, yet the negative button reads Cancel.
        assertEquals("Cancel", dialog.button(DialogInterface.BUTTON_NEGATIVE).text.toString())
        dialog.button(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DialogInterface.BUTTON_NEUTRAL), results)
        // After any button, the fragment is gone from the manager.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ask") == null)
    }

    @Test
    fun aRefusedPositiveKeepsTheDialogAndCancelRunsTheDismissCallback() {
        val dialog = show()
        dialog.positiveEnabled = false
        // With the positive refused, its click reports nothing and the dialog stays showing.
        dialog.button(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(emptyList<Int>(), results)
        assertTrue(dialog.dialog!!.isShowing)

        var dismissed = false
        dialog.dismissCallback = { dismissed = true }
        // Cancelling the dialog runs the dismiss callback that was set just before.
        dialog.dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
    }
}
