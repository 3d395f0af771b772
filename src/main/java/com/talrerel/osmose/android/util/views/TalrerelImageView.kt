/*
 * An image view with Tintable handling: the background tint and image tint lists are applied, and
 * top colors are ignored. It also holds two flags for its owner and loads Glide requests into
 * itself.
 */
package com.talrerel.osmose.android.util.views

import android.content.res.ColorStateList
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import app.project.ui.style.Tintable
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.RequestBuilder

/**
 * The app's image view: shows the images of Glide requests.
 */
open class TalrerelImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs), Tintable {
    override fun isTintable(attrs: AttributeSet?): Boolean = true

    override fun setBackgroundTint(tint: ColorStateList?) = ViewCompat.setBackgroundTintList(this, tint)

    override fun setDrawableTint(tint: ColorStateList?) = ImageViewCompat.setImageTintList(this, tint)

    override fun setTopColor(top: ColorStateList?) {}


    /** Set by the owner once the requested image has arrived. */
    var imageLoaded: Boolean = false

    /** An interactive image takes touches. */
    var interactive: Boolean = false
        set(value) {
            field = value
            // Setting the flag also sets isClickable to the same value.
            isClickable = value
        }

    /** Loads the request's image into this view. */
    fun set(request: RequestBuilder<*>) {
        // Glide ties the load to this view, so a later request into the same view replaces this
        // one.
        request.into(this)
    }
}
