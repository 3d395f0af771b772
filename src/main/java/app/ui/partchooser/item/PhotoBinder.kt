/*
 * Loads a part-chooser photo into an image view using Glide options taken from the holder's
 * adapter. Circular adapters use CIRCULAR_GLIDE_OPTIONS, other adapters use the photoStyle entry
 * plus fitTo, and a null path loads the no-photo drawable with DEFAULT_GLIDE_OPTION.
 */
package app.ui.partchooser.item

import com.google.android.gms.internal.measurement.fitTo
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart

class PhotoBinder(
    private val photoPath: String?,
    private val holder: PartChooserAdapter.PartChooserFragment,
    part: BasePart,
    item: PartChooserItem
) : (TalrerelImageView) -> Unit {

    override fun invoke(view: TalrerelImageView) {
        holder.adapter.run {
            // The path is captured at construction, so showing a different photo requires a new
            // binder.
            if (photoPath != null) {
                var builder = glide(view.context).load(photoPath)
                // Circular photos skip both fitTo and the per-style options, so photoStyle has no
                // effect on them.
                builder = if (photoCircular) {
                    builder.apply(PartChooserAdapter.CIRCULAR_GLIDE_OPTIONS)
                } else {
                    // The non-null assertion throws if GLIDE_OPTIONS has no entry for the current
                    // photoStyle.
                    builder.apply(PartChooserAdapter.GLIDE_OPTIONS[photoStyle]!!)
                        .fitTo(view, photoStyle)
                }
                view.set(builder)
            } else {
                view.set(glide(view.context)
                    .load(R.drawable.placeholder_no_photo)
                    .apply(PartChooserAdapter.DEFAULT_GLIDE_OPTION))
            }
        }
    }
}
