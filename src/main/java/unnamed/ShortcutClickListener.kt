/*
 * Handles a homepage shortcut tap by reporting it to analytics, then asking the fragment's home
 * controller to open it.
 */
package unnamed

import android.view.View
import app.analytics.AnalyticsManager
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/**
 * A tap on a homepage shortcut, on its clickable area (0) or on the whole tile (1): the home
 * controller opens what the shortcut points to, once analytics have it.
 */
class ShortcutClickListener(
    source: Int,
    private val fragment: SlideHomepageFragment,
    private val shortcut: HomePageShortcut
) : View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsManager.selectShortcut(shortcut)
        // When the fragment has no home controller, the tap is only recorded in analytics.
        fragment.homeController?.openShortcut(shortcut)
    }
}
