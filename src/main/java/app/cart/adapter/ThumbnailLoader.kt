/*
 * An image callback that loads the item's details photo into the target through the childAdapter's
 * Glide instance. It uses the same options and fitting as PhotoUrlLoader but reads the URL when
 * called.
 */
package app.cart.adapter

import com.example.app.core.util.callback.ImageCallback
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.util.views.TalrerelImageView

class ThumbnailLoader<T>(
    val holder: CategoryChildAdapter.CategoryItem
) : ImageCallback<T> {
    override fun call(target: T) {
        // A target that is not an TalrerelImageView throws ClassCastException.
        val imageView = target as TalrerelImageView
        // There is no placeholder branch: null details or a null photoUrl throws
        // NullPointerException.
        imageView.set(
            ScreenHelpers.fitPhotoWithDefaults(
                holder.childAdapter.glide(imageView.context)
                    .load(holder.details!!.photoUrl!!)
                    .apply(
                        CategoryChildAdapter.Companion.photoOptions[holder.childAdapter.photoStyle]!!
                    ),
                imageView,
                holder.childAdapter.photoStyle,
                false,
                0,
                24
            )
        )
    }

}
