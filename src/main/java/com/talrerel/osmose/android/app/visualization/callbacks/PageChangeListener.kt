/*
 * Reacts to zoom changes from the photo adapter: it records the zoom on the fragment's album
 * controller and turns the pager's swiping off while zoomed.
 */
package com.talrerel.osmose.android.app.visualization.callbacks

import app.cart.adapter.PhotoAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbumFullscreen

/** Keeps the album's zoom: while a photo is zoomed, the pager stays on it and back is taken. */
class PageChangeListener(private val fragment: ToolAlbumFullscreen) : PhotoAdapter.Listener {
    override fun onZoomChanged(zoomed: Boolean) {
        fragment.albumController?.isZoomed = zoomed
        fragment.runWithViewContent { pager.setSwipeEnabled(!zoomed) }
    }
}
