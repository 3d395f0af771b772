/*
 * Runs ViewAnimator on plain views, then idles the main looper two seconds ahead so the animations
 * end before the views' visibility, alpha and translation are read.
 */
package app.project.ui

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewAnimatorTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun aFadeAndASlideRunTogetherWhileASecondFadeReplacesTheFirst() {
        val view = View(context).apply { layout(0, 0, 100, 40); alpha = 0f }
        ViewAnimator(view, AnimationType.TO_THE_RIGHT).apply { speed = AnimationSpeed.INSTANT }.start()
        // INSTANT applies at once, without idling: TO_THE_RIGHT leaves the view invisible and
        // shifted by its width, 100.
        assertEquals(View.INVISIBLE, view.visibility)
        assertEquals(100f, view.translationX)

        var ends = 0
        ViewAnimator(view, AnimationType.ALPHA_OUT).apply { setOnEnd { ends++ } }.start()
        // A second fade on the same view replaces the first, so only one end callback runs. The
        // slide runs alongside it and ends at translation 0.
        ViewAnimator(view, AnimationType.ALPHA_IN).apply { delay = 100; setOnEnd { ends++ } }.start()
        ViewAnimator(view, AnimationType.FROM_SIDE_HORIZONTAL).start()
        idle()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1f, view.alpha)
        assertEquals(0f, view.translationX)
        assertEquals(1, ends)
    }

    @Test
    fun hidingLeavesTheViewInvisibleGoneOrAsItWas() {
        val views = List(3) { View(context) }
        ViewAnimator(views[0], AnimationType.ALPHA_OUT).start()
        ViewAnimator(views[1], AnimationType.ALPHA_OUT).apply { hideOnEnd = true }.start()
        ViewAnimator(views[2], AnimationType.ALPHA_OUT).apply { persistent = true }.start()
        idle()
        // By default a fade-out ends INVISIBLE; hideOnEnd makes it GONE, and persistent keeps the
        // view VISIBLE. All three end at alpha 0.
        assertEquals(listOf(View.INVISIBLE, View.GONE, View.VISIBLE), views.map { it.visibility })
        assertEquals(listOf(0f, 0f, 0f), views.map { it.alpha })
    }
}
