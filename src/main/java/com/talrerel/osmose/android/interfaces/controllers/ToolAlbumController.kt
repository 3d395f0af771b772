/*
 * Holds the selected product's album photos for the configurator, and opens the full-screen album
 * when one of them is tapped.
 */
package com.talrerel.osmose.android.interfaces.controllers

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.analytics2.AppController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbumFullscreen
import com.talrerel.osmose.android.adapters.AlbumAdapter
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * The configurator's photo album (key ALBUM): the photos of the selected product, which the side
 * view lists; none without a single selected product. A tap on one opens them in full screen at it.
 */
class ToolAlbumController(private val activity: FragmentActivity) : AlbumAdapter.Listener {
    /**
     * Only init assigns photos; the list stays empty until then.
     */
    var photos: List<Photo> = emptyList()
        private set

    /** Whether a photo of the full-screen album is zoomed in. */
    var isZoomed = false

    /** Takes the selected product's photos again. */
    fun init() {
        // A null anywhere along the chain gives the empty list: no project state, no selected
        // configuration or no furniture.
        photos = AppController.instance().projectState?.selectedConfiguration()?.furniture()?.albumPhotos() ?: emptyList()
    }

    /** Opens the album in full screen over the activity, at [position]; back or close takes it away. */
    override fun onPhotoClicked(position: Int) {
        val fragment = ToolAlbumFullscreen()
        fragment.arguments = Bundle().apply {
            BaseFragment.putOpeningArgs(this, BaseFragment.OpeningMode.NORMAL, Controller.ControllerKey.ALBUM)
            // The tapped position goes into the fragment's arguments, next to the opening mode and
            // the ALBUM key.
            putInt("INITIAL_POSITION_KEY", position)
        }
        isZoomed = false
        // The fragment is added over android.R.id.content and put on the back stack, so back
        // removes it again.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
    }
}
