/*
 * Clears one photo slot: its URI becomes null, so ValidateClickListener's filterNotNull leaves it
 * out of the mail, and the preview is emptied and the remove button hidden.
 */
package app.catalog.multi

import android.view.View
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView

/** Empties the photo slot [index]. */
class PhotoRemoveListener(
    private val fragment: CatalogContactFormFragment,
    private val index: Int,
    private val photoView: TalrerelImageView,
    private val removeButton: TalrerelImageButton
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.photoUris[index] = null
        photoView.setImageDrawable(null)
        removeButton.visibility = View.GONE
    }
}
