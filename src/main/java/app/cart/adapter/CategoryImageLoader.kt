/*
 * A callable that clears the view's background, then loads photoUrl through the CategoryAdapter's
 * Glide instance. URLs ending in "svg" go through a PictureDrawable request with
 * SvgRequestListener, and all others load as plain drawables. The request gets the options for
 * photoStyle and is passed to ScreenHelpers.fitPhoto together with hasBackground and the cell
 * background color.
 */
package app.cart.adapter

import android.graphics.drawable.PictureDrawable
import app.core.model.PhotoStyle
import app.project.ui.BackgroundStyler
import app.project.ui.svg.SvgRequestListener
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.util.views.TalrerelImageView

class CategoryImageLoader(
    val categoryAdapter: CategoryAdapter,
    val photoUrl: String,
    val photoStyle: PhotoStyle?,
    val hasBackground: Boolean
) : Function1<TalrerelImageView, Unit> {
    /**
     * photoStyle, its options entry and cellStyle are all asserted non-null, so a null style
     * throws here. The "svg" match is case-sensitive: "plan.SVG" takes the drawable path.
     */
    override operator fun invoke(source: TalrerelImageView) {
        BackgroundStyler.setBackground(source, null)
        val glide = categoryAdapter.glide(source.context)
        // SVG files are loaded as PictureDrawable
        val imageRequest =
            (if (photoUrl.endsWith("svg")) glide
                .`as`(PictureDrawable::class.java).listener(SvgRequestListener())
            else glide.asDrawable())
                .load(photoUrl)
                .apply(CategoryAdapter.Companion.glideOptions[photoStyle]!!)
        // Cells with a background get it painted behind the photo by the loader below.
        source.set(
            ScreenHelpers.fitPhoto(
                imageRequest,
                source,
                photoStyle!!,
                hasBackground,
                categoryAdapter.cellStyle!!.backgroundColor
            )
        )
    }

}
