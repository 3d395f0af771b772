/*
 * A Glide request listener for one homepage photo, which clears the photo view's background as
 * soon as the image is ready.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Drops the plain background of a homepage's photo once the photo has arrived. */
class HomepageImageListener(private val holder: SlideHomepageFragment.HomepageHolder) : RequestListener<Drawable> {
    /**
     * Returning false lets Glide go on with its usual failure handling, and the background stays.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

    override fun onResourceReady(
        resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
    ): Boolean {
        holder.photo.background = null
        // Returning false lets Glide still put the image on the target.
        return false
    }
}
