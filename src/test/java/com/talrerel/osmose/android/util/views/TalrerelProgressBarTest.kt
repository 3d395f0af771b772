/*
 * Starts the splash screen from the launcher intent and samples its progress bar as frames run.
 * While startup is pending, the secondary progress must sweep and wrap around while the primary
 * progress stays at 0. After onStartupReady, the primary progress must animate to its maximum and
 * the secondary progress must drop to 0.
 */
package com.talrerel.osmose.android.util.views

import android.os.Looper.getMainLooper
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The splash's bar from the app's start, while the cache service is not connected yet. */
@RunWith(RobolectricTestRunner::class)
class TalrerelProgressBarTest {
    /** Runs the main looper frame by frame for [millis]. */
    private fun idle(millis: Long) = repeat((millis / 16).toInt()) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16)) }

    @Test
    fun theSplashBarSweepsWhileTheProgressIsUnknownThenGlidesToTheEnd() {
        ShadowChoreographer.setPaused(true) // frames come as the clock goes, not all at once
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val bar = splash.findViewById<TalrerelProgressBar>(R.id.splash_progress)
        // Twenty samples taken 80 ms apart, each after five 16 ms frames, cover 1.6 s of sweeping.
        val swept = (1..20).map { idle(80); bar.secondaryProgress }
        // It grows, and starts over when full.
        assertTrue(swept.toString(), swept.toSet().size > 10 && swept.zipWithNext().any { (a, b) -> b < a })
        assertEquals(0, bar.progress)

        splash.onStartupReady()
        // 100 ms runs six frames (96 ms), so the glide must still be under way. The further 300
        // ms, eighteen frames, must finish it.
        idle(100)
        assertTrue(bar.progress.toString(), bar.progress in 1 until bar.max)
        assertEquals(0, bar.secondaryProgress)
        idle(300)
        assertEquals(bar.max, bar.progress)
    }
}
