package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.ToolVideos
import com.talrerel.osmose.core.model.objects.server.Video
import app.cart.adapter.VideoAdapter
import app.core.util.ListUtils
import core.datalayer.DataLayer
import app.data.model.LoadDepth
import app.project.ui.common.RecyclerViews

/**
 * Fills the video list for the furniture whose id is stored under "VideoListFurnitureKey" in the
 * tool's arguments.
 */
class VideoListLoader(
    private val tool: ToolVideos,
    private val presenter: VideoAdapter
) : (ToolVideos.Binding) -> Unit {

    override fun invoke(videosOrEmpty: ToolVideos.Binding) {
        // Video items
        val videoItemList = mutableListOf<VideoAdapter.VideoItem>()

        // The list is set up before loading, so it exists even when no furniture is found.
        RecyclerViews.setup(videosOrEmpty.videoList(), presenter, false, 2)

        // Load the furniture
        DataLayer
            .furnitures()
            .findById(tool.requireArguments().getLong("VideoListFurnitureKey"))
            ?.let { furniture ->
                // Load the furniture's linked data
                DataLayer
                    .furnitures()
                    .loadLinkedData(ListUtils.singleton(furniture), LoadDepth.ALL)

                // Add its videos
                furniture.videos?.forEach {
                    // Videos can only be read after loadLinkedData with LoadDepth.ALL; an unloaded
                    // furniture yields none.
                    videoItemList += presenter.VideoItem(it)
                }
            }

        // Check if there is more than one video to display
        if (videoItemList.size <= 1) {
            presenter.handler.post {
                presenter.applyItems(listOf())
            }
            videosOrEmpty.videoList().hideLoading()

            val video = videoItemList.firstOrNull()

            if (video == null) {
                // With no video at all the toolbox flag is cleared.
                tool.toolboxFlag = false
            } else {
                tool.toolboxFlag = true
                // No need to press through, just open the video player
                tool.showVideo(tool.OpenVideo(video.content!! as Video))
            }
        } else {
            // Show the list of videos
            tool.toolboxFlag = false

            // Items are applied on the adapter's handler, so they land after any already posted
            // work.
            presenter.handler.post {
                presenter.applyItems(videoItemList)
            }
        }
    }
}
