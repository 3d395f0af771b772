/*
 * Shows an album's photos as list items. The adapter holds shared display settings and the click
 * listeners; each AlbumPhoto wraps a position and a photo and reads those settings when it binds.
 * Binding sizes the image from imageHeight and widthRatio, sets the optional background and a
 * label counted from 1, and loads the photo's URL with Glide using the adapter's style and
 * quality. A tap reaches every listener with the photo's album position rather than its adapter
 * position.
 */
package com.talrerel.osmose.android.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.model.PhotoStyle
import app.project.ui.BackgroundStyler
import com.bumptech.glide.load.DecodeFormat
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.server.Photo
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import ui.recycler.BaseItemAdapter
import ui.recycler.item.ListItem2

/**
 * The photos of an album in a strip: each [imageHeight] high, and [widthRatio] times as wide when
 * it is above 0 (else as wide as the photo), on the background of [backgroundOptions] when
 * [useBackgroundOptions]. A tap on a photo tells the [listeners] its position.
 */
class AlbumAdapter(fragment: Fragment, val widthRatio: Float) : BaseItemAdapter<AlbumPhoto>() {

    interface Listener {
        fun onPhotoClicked(position: Int)
    }

    /**
     * A LinkedHashSet, so each listener is held once and listeners are called in the order they
     * were added.
     */
    val listeners: MutableSet<Listener> = LinkedHashSet()
    var backgroundOptions: BackgroundStyler.Options? = null
    var useBackgroundOptions = false
    /**
     * WRAP_CONTENT is a negative value, so the default also turns off the widthRatio sizing in
     * bind.
     */
    var imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    var photoStyle = PhotoStyle.CENTER_CROP
    /**
     * Only ARGB_8888 asks for full-colour decoding; any other config decodes as RGB_565.
     */
    var quality: Bitmap.Config = Bitmap.Config.RGB_565
    var showLabels = true

    /** The photos' height, as the configurator's album names it. */
    var photoSize: Int
        get() = imageHeight
        set(value) { imageHeight = value }

    fun addListener(listener: Listener) = listeners.add(listener)

    init {
        // The fragment is held weakly; context() fails once the fragment is gone.
        fragmentReference = WeakReference(fragment)
    }

    /**
     * Throws if the fragment has been collected or is not attached, because both !! and
     * requireContext fail then.
     */
    fun context(): Context = fragmentReference!!.get()!!.requireContext()

    fun createItem(position: Int, photo: Photo) = AlbumPhoto(AlbumPhoto.Entry(position, photo))

    override fun onItemSelected(item: AlbumPhoto, position: Int): Boolean {
        // Iterates over a copy, so a listener may add or remove listeners while it is being
        // called.
        listeners.toList().forEach { it.onPhotoClicked(item.content!!.position) }
        return false
    }

    inner class Holder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val image: ImageView = view.findViewById(R.id.item_album_photo_image)
        val label: TextView = view.findViewById(R.id.item_album_photo_label)
    }
}

/** A photo of an [AlbumAdapter], in the album's order. */
class AlbumPhoto(entry: Entry) : ListItem2<AlbumPhoto.Entry, AlbumAdapter.Holder>(entry) {

    class Entry(val position: Int, val photo: Photo) : Comparable<Entry> {
        /**
         * Entries sort by position alone, while equality also requires the same photo.
         */
        override fun compareTo(other: Entry) = position.compareTo(other.position)

        override fun equals(other: Any?) = other is Entry && other.position == position && other.photo == photo

        /**
         * Matches equals: equal entries share a position and a photo, and so share a hash.
         */
        override fun hashCode() = position * 31 + photo.hashCode()
    }

    override fun getLayoutResInternal() = R.layout.item_album_photo

    override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = (adapter as AlbumAdapter).Holder(v, adapter)

    override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = (adapter as AlbumAdapter).Holder(v, adapter)

    override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: AlbumAdapter.Holder, position: Int, payloads: List<*>) {
        val album = adapter as AlbumAdapter
        h.image.layoutParams = h.image.layoutParams.apply {
            height = album.imageHeight
            // Example: imageHeight 300 with widthRatio 1.5 gives a width of 450. A ratio of 0 or a
            // WRAP_CONTENT height leaves the width wrapping the photo.
            width = if (album.widthRatio > 0f && album.imageHeight > 0) (album.imageHeight * album.widthRatio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // adjustViewBounds lets the wrapped side follow the photo's aspect ratio.
        h.image.adjustViewBounds = true
        // The background becomes null when there are no options or they are switched off, so a
        // recycled view does not keep an old background.
        h.image.background = album.backgroundOptions?.takeIf { album.useBackgroundOptions }?.drawable(h.image.context)
        h.label.visibility = if (album.showLabels) View.VISIBLE else View.GONE
        // Labels count from 1: the entry at position 0 shows "1".
        h.label.text = (content!!.position + 1).toString()
        album.glide(h.image.context).load(content.photo.asDocument().asUrl())
            .apply(ScreenHelpers.glideOptions(album.photoStyle))
            .format(if (album.quality == Bitmap.Config.ARGB_8888) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
            .into(h.image)
    }
}
