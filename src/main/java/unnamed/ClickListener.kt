/*
 * Closes the full-screen album when either tap target fires, by popping the back stack of the
 * fragment's parent manager; any other target does nothing.
 */
package unnamed

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbumFullscreen

/** The full-screen album's taps: beside the photos (0) and on close (1) both close it. */
class ClickListener(private val target: Int, private val fragment: ToolAlbumFullscreen) : View.OnClickListener {
    override fun onClick(v: View) {
        when (target) {
            0, 1 -> fragment.parentFragmentManager.popBackStack()
        }
    }
}
