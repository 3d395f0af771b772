/*
 * Loads a configurable target's photo into an image view through the item's adapter. A non-null
 * photo path is loaded with the style-specific options from
 * ConfigurableTargetAdapter.GLIDE_OPTIONS and fitted to the view for that style. A null path loads
 * the no-photo drawable with DEFAULT_GLIDE_OPTION instead.
 */
package app.ui.partchooser.item

import com.google.android.gms.internal.measurement.fitTo
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget

class ConfigurableTargetPhotoBinder(
    private val item: ConfigurableTargetAdapter.ConfigurableTargetItem,
    private val target: ConfigurableTarget<*>
): (TalrerelImageView) -> Unit {

    override fun invoke(view: TalrerelImageView) {
        // The path is read from the target on each invocation rather than captured at
        // construction.
        val photoPath = target.photo()
        if (photoPath != null) {
            var builder = item.adapter.glide(view.context).load(photoPath)
            // The non-null assertion holds because the companion stores an entry for every
            // PhotoStyle value.
            builder = builder.apply(ConfigurableTargetAdapter.GLIDE_OPTIONS[item.adapter.photoStyle]!!)
                .fitTo(view, item.adapter.photoStyle)
            view.set(builder)
        } else {
            view.set(item.adapter.glide(view.context)
                .load(R.drawable.placeholder_no_photo)
                .apply(ConfigurableTargetAdapter.DEFAULT_GLIDE_OPTION))
        }
    }
}
