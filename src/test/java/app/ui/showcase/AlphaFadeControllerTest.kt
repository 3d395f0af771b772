/*
 * Checks AlphaFadeController on a single view that starts INVISIBLE. Two show requests make it
 * visible, a show asked 100 ms after scheduleHide keeps it fully opaque, and a hide left alone
 * leaves it INVISIBLE within a second.
 */
package app.ui.showcase

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlphaFadeControllerTest {

    @Test
    fun aShowAskedSoonAfterAHideKeepsTheViewAndALoneHideFadesItOut() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).apply { visibility = View.INVISIBLE }.also(activity::setContentView)
        val fade = AlphaFadeController(view)
        val looper = shadowOf(getMainLooper())

        fade.requestShow(false)
        fade.requestShow(false)
        looper.idle()
        assertEquals(View.VISIBLE, view.visibility)

        fade.scheduleHide()
        looper.idleFor(Duration.ofMillis(100))
        // The show comes 100 ms after the hide was scheduled and wins: a second later the view is
        // still visible at alpha 1.
        fade.requestShow(false)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1f, view.alpha)

        fade.scheduleHide()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, view.visibility)
    }
}
