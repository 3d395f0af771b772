/*
 * Shows the no-photo placeholder on the view and first paints the CategoryAdapter's cell
 * background color when hasBackground is set.
 */
package app.cart.adapter

import app.project.ui.ViewUtils
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

class CategoryPlaceholderSetter(
    val categoryAdapter: CategoryAdapter,
    val hasBackground: Boolean
) : Function1<TalrerelImageView, Unit> {
    override operator fun invoke(source: TalrerelImageView) {
        // cellStyle is asserted only on this branch, so a missing style throws only when
        // hasBackground is true.
        if (hasBackground) {
            source.setBackgroundColor(
                ViewUtils.getColor(
                    source.context,
                    categoryAdapter.cellStyle!!.backgroundColor
                )
            )
        }
        source.setImageResource(R.drawable.placeholder_no_photo)
    }

}
