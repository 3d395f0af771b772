/*
 * Loads a part-chooser photo into an image view through the adapter reached from the given
 * PartChooserFragment. A non-null path gets that adapter's photoStyle entry from
 * PartChooserAdapter.GLIDE_OPTIONS plus fitTo, and a null path gets the no-photo drawable with
 * DEFAULT_GLIDE_OPTION.
 */
package app.ui.partchooser.item

import com.google.android.gms.internal.measurement.fitTo
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

class DefaultPhotoBinder(
    private val holder: PartChooserAdapter.PartChooserFragment,
    private val photoPath: String?
) : (TalrerelImageView) -> Unit {

    override fun invoke(view: TalrerelImageView) {
        with(holder.adapter) {
            if (photoPath != null) {
                var builder = glide(view.context).load(photoPath)
                // photoStyle is read from the adapter when invoke runs, and the non-null assertion
                // throws if the map lacks an entry for that style.
                builder = builder.apply(PartChooserAdapter.GLIDE_OPTIONS[photoStyle]!!)
                    .fitTo(view, photoStyle)
                view.set(builder)
            } else {
                view.set(glide(view.context)
                    .load(R.drawable.placeholder_no_photo)
                    .apply(PartChooserAdapter.DEFAULT_GLIDE_OPTION))
            }
        }
    }
}
