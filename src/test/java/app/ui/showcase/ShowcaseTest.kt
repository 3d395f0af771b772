/*
 * Checks the one-time help tip on a bare activity. ShowcaseLauncher adds a FancyShowCaseView to
 * the activity's content, and ModeResolver.shouldShow reports for each key whether the tip is
 * still due. The test walks the tip's life in order: due, shown with its text, kept through a
 * stray touch, closed by its button. After that the key must be spent while another key is still
 * due.
 */
package app.ui.showcase

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.showcase.ModeResolver
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShowcaseTest {

    private val key = "HOME_SCREEN_CATALOG_ID"

    /**
     * Looks only at the direct children of android.R.id.content and returns the first
     * FancyShowCaseView. It returns null once that view has been removed, which is how closing is
     * detected.
     */
    private fun Activity.showcase(): FancyShowCaseView? {
        val content = findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map(content::getChildAt).filterIsInstance<FancyShowCaseView>().firstOrNull()
    }

    @Test
    fun theTipShowsItsTextUntilClosedAndThenNotAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(ModeResolver.shouldShow(activity, key))

        ShowcaseLauncher(activity, null, R.layout.showcase_home_nocatalog, R.string.sentence_help_home, key).invoke()
        val showcase = activity.showcase()!!
        val text = showcase.findViewById<TextView>(R.id.showcase_main_text).text.toString()
        assertTrue(text.startsWith(activity.getString(R.string.sentence_help_home)))
        assertTrue(text.endsWith(activity.getString(R.string.faq_message)))
        // The shown text has to start with the help sentence and end with the FAQ message, with no
        // literal break tag left in it.
        assertFalse(text.contains("<br/>"))

        // A touch beside the close button leaves the tip up.
        val now = SystemClock.uptimeMillis()
        showcase.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        showcase.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The same view must still be attached, and the key still due, after the touch.
        assertEquals(showcase, activity.showcase())
        assertTrue(ModeResolver.shouldShow(activity, key))

        showcase.findViewById<View>(R.id.showcase_close_button).performClick()
        assertNull(activity.showcase())
        assertFalse(ModeResolver.shouldShow(activity, key))
        assertTrue(ModeResolver.shouldShow(activity, "OTHER_SCREEN_ID"))
    }
}
