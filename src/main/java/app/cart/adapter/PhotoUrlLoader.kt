/*
 * An image callback that loads photoUrl into the target through the childAdapter's Glide instance,
 * using CategoryChildAdapter.photoOptions for the adapter's photoStyle and fitting the result with
 * ScreenHelpers.fitPhotoWithDefaults. A null URL shows the no-photo placeholder instead.
 */
package app.cart.adapter

import com.example.app.core.util.callback.ImageCallback
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

class PhotoUrlLoader<T>(
    val holder: CategoryChildAdapter.CategoryItem,
    val photoUrl: String?
) : ImageCallback<T> {
    override fun call(target: T) {
        // The target must be an TalrerelImageView or this cast throws.
        val imageView = target as TalrerelImageView
        // The non-null branch asserts the options entry for photoStyle, so a style missing from
        // photoOptions throws.
        if (photoUrl != null) {
            imageView.set(
                ScreenHelpers.fitPhotoWithDefaults(
                    holder.childAdapter.glide(imageView.context)
                        .load(photoUrl)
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
        } else {
            imageView.setImageResource(R.drawable.placeholder_no_photo)
        }
    }

}
