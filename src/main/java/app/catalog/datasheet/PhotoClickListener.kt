/*
 * Acts only when the album fragment's parent is a DatasheetFragment; otherwise the tap is ignored.
 * collapseAlbumIfOpen decides whether there is anything to close.
 */
package app.catalog.datasheet

import android.view.View
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment

/** A tap beside the photos of the full-screen album closes it, back to its datasheet. */
class PhotoClickListener(private val fragment: FurnitureAlbumFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        (fragment.parentFragment as? DatasheetFragment)?.collapseAlbumIfOpen()
    }
}
