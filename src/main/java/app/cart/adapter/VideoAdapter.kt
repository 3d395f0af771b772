/*
 * Each Video becomes a VideoItem whose cell from R.layout.item_video shows only the name. A tap
 * goes through onItemSelected to the callback given at construction.
 */
package app.cart.adapter

import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.server.Video
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import ui.recycler.BaseItemAdapter
import ui.recycler.item.ListItem2

/** A list of videos by name; a tap on one hands it to [onVideoClicked]. */
class VideoAdapter(private val onVideoClicked: (Video) -> Unit) : BaseItemAdapter<VideoAdapter.VideoItem>() {

    override fun onItemSelected(item: VideoItem, position: Int): Boolean {
        // content is the Video the item was made with.
        onVideoClicked(item.content!!)
        return false
    }

    class Holder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val name: TextView = view.findViewById(R.id.item_video_name)
    }

    inner class VideoItem(video: Video) : ListItem2<Video, Holder>(video) {
        override fun getLayoutResInternal() = R.layout.item_video

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = Holder(v, adapter)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = Holder(v, adapter)

        /**
         * Only the name is bound and no per-cell listener is set; taps reach the adapter's
         * onItemSelected.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: Holder, position: Int, payloads: List<*>) {
            h.name.text = content!!.name()
        }
    }
}
