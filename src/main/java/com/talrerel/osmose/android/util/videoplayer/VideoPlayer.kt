/*
 * Plays a video inside a fragment and hands control back when playback stops. play puts the URL in
 * the fragment's arguments, sets the listener and replaces whatever the container holds.
 * onCreateView builds the VideoView. When the video is ready, the view reports to the listener and
 * then starts; when the video completes or fails, it calls close. close stops playback, removes
 * the fragment and then notifies the listener. The listener is a plain field rather than an
 * argument, so a fragment that is recreated from its arguments has none.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Plays one video URL in a VideoView that fills the given container, and closes itself when the
 * video ends or cannot be played, telling its listener.
 */
class VideoPlayer : Fragment() {

    /** Told when the player is ready and when it closes; a null dismiss action means return home. */
    interface OnDismissListener {
        val onDismissAction: (() -> Unit)?

        fun returnToHome()

        fun onPlayerPrepared(videoPlayer: VideoPlayer)

        fun onPlayerClosed(videoPlayer: VideoPlayer)
    }

    /**
     * Read only when an event fires, so it can be set or cleared at any time before then.
     */
    var listener: OnDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoView(requireContext()).apply {
            setOnPreparedListener {
                // The listener hears that the player is ready before playback starts.
                listener?.onPlayerPrepared(this@VideoPlayer)
                start()
            }
            setOnCompletionListener { close() }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called as well.
            setOnErrorListener { _, _, _ -> close(); true }
            // The URL comes only from the arguments that play sets, so they must exist before the
            // view is created.
            setVideoURI(Uri.parse(requireArguments().getString(URL_KEY)))
        }

    /** Removes the player and tells the listener, which runs its dismiss action or returns home. */
    fun close() {
        (view as? VideoView)?.stopPlayback()
        // commitAllowingStateLoss lets close run even after the host has saved its state, as when
        // the video ends in the background.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        listener?.run {
            // onPlayerClosed always comes first, before either the dismiss action or returnToHome.
            onPlayerClosed(this@VideoPlayer)
            onDismissAction?.invoke() ?: returnToHome()
        }
    }

    companion object {
        private const val URL_KEY = "VIDEO_URL_KEY"
        const val TAG = "VIDEO_PLAYER_TAG"

        /** Plays [url] in the [container] view of the screen, which must have an id. */
        @JvmStatic
        fun play(fragmentManager: FragmentManager, container: View, url: String, listener: OnDismissListener?) {
            val player = VideoPlayer().apply {
                arguments = Bundle().apply { putString(URL_KEY, url) }
                this.listener = listener
            }
            // replace removes any fragment already in the container; TAG lets callers find the
            // player through the manager.
            fragmentManager.beginTransaction().replace(container.id, player, TAG).commit()
        }

        /** The presentation video of the home screen, or null when the app has none. */
        @JvmStatic
        fun homeVideoUrl(context: Context): String? = context.getString(R.string.home_video_url).ifEmpty { null }
    }
}
