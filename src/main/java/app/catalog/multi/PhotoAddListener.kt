/*
 * Opens the system content picker for any image, using the slot [index] as the request code so the
 * fragment's result handler can tell which photo slot the picked image belongs to.
 */
package app.catalog.multi

import android.content.Intent
import android.view.View
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView

/** Asks for a photo of the device for the slot [index]; the fragment shows it once picked (onActivityResult). */
class PhotoAddListener(
    private val fragment: CatalogContactFormFragment,
    private val index: Int,
    private val photoView: TalrerelImageView,
    private val removeButton: TalrerelImageButton
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Fragment.startActivityForResult is deprecated in AndroidX, hence the suppression.
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), index)
    }

}
