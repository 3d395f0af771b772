/*
 * Drives VideoActivity under Robolectric and checks the VideoPlayer fragment it hosts: the URL
 * handed to the VideoView, the start on prepare, and the finish on completion, on back or on a
 * playback error. Each test builds a plain parent activity, lets VideoActivity.startWithUrl record
 * its intent there, then builds VideoActivity from that intent, so the activity receives exactly
 * what the helper packs. The ModeResolver check on HOME_SCREEN_VIDEO_ID shows that a video played
 * to its end is no longer offered. A null URL must give no player and no finish.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.os.Looper.getMainLooper
import android.widget.VideoView
import com.talrerel.osmose.android.showcase.ModeResolver
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    /**
     * Returns a VideoActivity that is already created, started and resumed. The main looper is
     * drained first so that posted work, such as the fragment commit, has run before the test
     * looks for the player.
     */
    private fun startVideo(url: String?): VideoActivity {
        val parent = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoActivity.startWithUrl(parent, url)
        // Under Robolectric the parent's shadow only records the intent it was asked to start.
        // That intent is taken here to build the real activity.
        val intent = shadowOf(parent).nextStartedActivity
        return Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get().also {
            shadowOf(getMainLooper()).idle()
        }
    }

    /**
     * Null when no fragment carries VideoPlayer.TAG, which is how the tests tell that no player
     * was added or that it was removed.
     */
    private fun VideoActivity.player() =
        supportFragmentManager.findFragmentByTag(VideoPlayer.TAG) as VideoPlayer?

    @Test
    fun theVideoPlaysAndItsEndReturnsHome() {
        val activity = startVideo("file:///android_asset/presentation.mp4")
        val video = activity.player()!!.view as VideoView
        assertEquals("file:///android_asset/presentation.mp4", shadowOf(video).videoURIString)
        assertTrue(ModeResolver.shouldShow(activity, "HOME_SCREEN_VIDEO_ID"))

        // The shadow VideoView never prepares or completes on its own, so the listeners set by the
        // player are invoked by hand.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).currentVideoState)

        shadowOf(video).onCompletionListener.onCompletion(null)
        // Idling lets the work posted on completion run before finishing and fragment removal are
        // checked.
        shadowOf(getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertNull(activity.player())
        assertFalse(ModeResolver.shouldShow(activity, "HOME_SCREEN_VIDEO_ID"))
    }

    @Test
    fun backReturnsHomeAndAnUnplayableVideoCloses() {
        val back = startVideo("file:///android_asset/presentation.mp4")
        back.onBackPressed()
        assertTrue(back.isFinishing)

        val broken = startVideo("file:///android_asset/missing.mp4")
        // The missing asset is never opened by the shadow view, so the error is raised by calling
        // the player's error listener directly.
        shadowOf(broken.player()!!.view as VideoView).onErrorListener.onError(null, 1, 0)
        assertTrue(broken.isFinishing)
    }

    @Test
    fun withoutUrlNothingPlays() {
        val activity = startVideo(null)
        assertNull(activity.player())
        // A null URL leaves the activity open rather than finishing it.
        assertFalse(activity.isFinishing)
    }
}
