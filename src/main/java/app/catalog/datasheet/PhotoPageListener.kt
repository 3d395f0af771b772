/*
 * Stores the pager's current item, not the reported position, in the fragment's arguments on each
 * page change. When the fragment has no arguments bundle, nothing is kept.
 */
package app.catalog.datasheet

import androidx.viewpager.widget.ViewPager
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment

/** Keeps the photo that the full-screen album shows, so that the album opens again at it. */
class PhotoPageListener(private val fragment: FurnitureAlbumFragment, private val holder: FurnitureAlbumFragment.AlbumViewHolder) :
    ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        fragment.arguments?.putInt("INITIAL_POSITION_KEY", holder.pager.value.currentItem)
    }
}
