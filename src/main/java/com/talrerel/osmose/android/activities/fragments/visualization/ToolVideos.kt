/*
 * Shows a product's videos in a list and plays one in an embedded player. onCreateView binds the
 * root and runs VideoListLoader on the holder with the shared adapter. A tap on an item of the
 * adapter becomes an OpenVideo action, run on the same holder. OpenVideo starts VideoPlayer in the
 * child fragment manager over the player view. As the player's dismiss listener, it asks the
 * parent to hide the videos only while toolboxFlag is set.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.VideoAdapter
import app.ui.showcase.ScreenBase
import app.ui.visualization.callbacks.VideoListLoader
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.core.model.objects.server.Video

/**
 * The videos of the product whose id is under "VideoListFurnitureKey", in the toolbox's panel:
 * [VideoListLoader] lists them, or plays the only one at once; a tap on a listed one plays it.
 */
class ToolVideos : BaseFragment<ToolVideos.Binding>() {

    class Binding(root: View) : ScreenBase(root) {
        fun videoList(): VideoList = findView(R.id.tool_videos_list)
        /**
         * Looked up when the holder is built, unlike videoList, which is looked up on every call.
         */
        val player: View = findView(R.id.tool_videos_player)
    }

    /** The list of the videos, under a loading sign until they are known. */
    class VideoList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
        /**
         * The loading view must be in the same parent as the list, or the lookup fails.
         */
        fun hideLoading() {
            (parent as View).findViewById<View>(R.id.tool_videos_loading).visibility = View.GONE
        }
    }

    /** Set while the product's only video plays on its own: the player's close closes the tool too. */
    var toolboxFlag = false

    /**
     * Created with the fragment, before any view exists; each tap builds a new OpenVideo.
     */
    private val adapter = VideoAdapter { showVideo(OpenVideo(it)) }

    override fun createViewHolder(root: View) = Binding(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_tool_videos, container, false)
        // The layout is inflated directly, then bound so that runWithViewContent has a holder to
        // run on.
        bindViewContainer(root, savedInstanceState)
        runWithViewContent(VideoListLoader(this, adapter))
        return root
    }

    fun showVideo(open: OpenVideo) = runWithViewContent(open)

    /** Plays [video] in the tool's player, over the list. */
    inner class OpenVideo(private val video: Video) : (Binding) -> Unit, VideoPlayer.OnDismissListener {
        // The video must have a URL, or the !! throws before playback starts.
        override fun invoke(binding: Binding) = VideoPlayer.play(childFragmentManager, binding.player, video.url()!!, this)

        // Without toolboxFlag, dismissing the player leaves the videos tool open.
        override val onDismissAction: () -> Unit = { if (toolboxFlag) (parentFragment as? VisualizationMainFragment)?.hideVideos() }

        override fun returnToHome() = Unit

        override fun onPlayerPrepared(videoPlayer: VideoPlayer) = Unit

        override fun onPlayerClosed(videoPlayer: VideoPlayer) = Unit
    }
}
