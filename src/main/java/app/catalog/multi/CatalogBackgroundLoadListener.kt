/*
 * Glide listener attached to background image loads. A successful load clears the host background
 * view's styling through BackgroundStyler. Neither callback consumes the event, because both
 * return false and leave delivery to Glide's own target handling.
 */
package app.catalog.multi

import android.graphics.drawable.Drawable
import app.project.ui.BackgroundStyler
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragmentBackground

internal class CatalogBackgroundLoadListener(
    private val host: CatalogFragmentBackground.Host
) : RequestListener<Drawable> {
    /**
     * Failures do nothing here, so any previous styling on the background view stays in place.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        drawable: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        BackgroundStyler.reset(host.backgroundView)
        return false
    }
}
