package app.cart.adapter

import android.graphics.drawable.PictureDrawable
import app.core.model.PhotoStyle
import app.project.ui.BackgroundStyler
import app.project.ui.svg.SvgRequestListener
import com.google.android.gms.internal.measurement.zzdy
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Loads a category image into a view; photoStyle and the adapter's cellStyle must be non-null when
 * invoked.
 */
class CategoryImageLoader(
    val categoryAdapter: CategoryAdapter,
    val photoUrl: String,
    val photoStyle: PhotoStyle?,
    val isSquare: Boolean
) : Function1<TalrerelImageView, Unit> {
    override operator fun invoke(source: TalrerelImageView) {
        // Clears any background left from a previous binding before the new image is styled.
        BackgroundStyler.setBackground(source, null)
        val glide = categoryAdapter.glide(source.context)
        // SVG files are loaded as PictureDrawable
        val imageRequest =
            (if (photoUrl.endsWith("svg")) glide
                .k(PictureDrawable::class.java).T(SvgRequestListener())
            else glide.m())
                .Y(photoUrl)
                .L_2(CategoryAdapter.Companion.glideOptions[photoStyle]!!)
        // Non-square cells get a styled background, matching the flag passed to the loader below.
        if (!isSquare) {
            BackgroundStyler.styleBackground(source)
        }
        source.set(
            zzdy.x(
                imageRequest,
                source,
                photoStyle!!,
                !isSquare,
                categoryAdapter.cellStyle!!.backgroundColor
            )
        )
    }

}
