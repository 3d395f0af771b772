package com.talrerel.osmose.android.interfaces.controllers

import app.analytics2.AppController
import com.talrerel.osmose.android.adapters.AlbumAdapter
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * The configurator's photo album (key ALBUM): the photos of the selected product, which the side
 * view lists; none without a single selected product.
 */
class ToolAlbumController : AlbumAdapter.Listener {
    var photos: List<Photo> = emptyList()
        private set

    /** Whether a photo of the full-screen album is zoomed in. */
    var isZoomed = false

    /** Takes the selected product's photos again. */
    fun init() {
        photos = AppController.instance().projectState?.selectedConfiguration()?.furniture()?.albumPhotos() ?: emptyList()
    }

    override fun onPhotoClicked(position: Int) = Unit
}
