/*
 * Refreshes a ToolAlbum's photo list from its album controller, given the fragment's view holder.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbum
import com.talrerel.osmose.android.adapters.AlbumAdapter
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController

/** Fills the album's list with the photos of its controller, taken again from the selection. */
class AlbumCallback(private val fragment: ToolAlbum) : (ToolAlbum.ToolAlbumViewHolder) -> Unit {
    override fun invoke(holder: ToolAlbum.ToolAlbumViewHolder) {
        val controller = fragment.controllerHost!!.find(ControllerKey.ALBUM) as ToolAlbumController
        // init runs before photos is read, so the list is built from the state that init leaves.
        controller.init()
        val adapter = holder.recyclerView.adapter as AlbumAdapter
        // Each photo and its index become an item through createItem, and the whole list goes to
        // updateItems.
        adapter.updateItems(controller.photos.mapIndexed(adapter::createItem))
    }
}
