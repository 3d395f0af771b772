/*
 * Plays a video from a URL handed over by startWithUrl and returns to the home mode when leaving.
 * The activity is its own VideoPlayer dismiss listener, with no dismiss action and empty prepared
 * and closed callbacks. Both back and returnToHome resolve the home-screen mode and then finish
 * with a fade, mirroring the fade used when opening.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.android.showcase.ModeResolver
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

class VideoActivity : AppCompatActivity(), VideoPlayer.OnDismissListener {

    override val onDismissAction: (() -> Unit)?
        get() = null

    override fun onBackPressed() {
        // Back does not finish directly; it goes through returnToHome so the mode is resolved
        // before the activity closes.
        returnToHome()
    }

    override fun returnToHome() {
        ModeResolver.resolve(this, "HOME_SCREEN_VIDEO_ID")
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_activity)
        // Without the URL extra nothing is played and only the layout shows; the !! below is
        // covered by this check because the same intent is read again.
        if (intent.getStringExtra(KEY_URL) != null) {
            VideoPlayer.play(
                supportFragmentManager,
                findViewById(R.id.video_background),
                intent.getStringExtra(KEY_URL)!!,
                this
            )
        }
    }

    override fun onPlayerPrepared(videoPlayer: VideoPlayer) {

    }

    override fun onPlayerClosed(videoPlayer: VideoPlayer) {

    }

    companion object {
        private const val KEY_URL = "url_key"

        @JvmStatic
        fun startWithUrl(parent: Activity, url: String?) {
            val intent = Intent(parent, VideoActivity::class.java)
            // A null URL leaves the extra out, which makes onCreate skip playback.
            if (url != null) {
                intent.putExtra(KEY_URL, url)
            }
            parent.startActivity(intent)
            parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
