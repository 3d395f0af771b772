/*
 * Declares what the host needs from the bookmarks screen's controller: whether it is set up, how
 * to set it up for an opening mode, and how to offer actions on a bookmarked product at a list
 * position.
 */
package app.lib.common.android.interfaces.controllers

import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.server.Furniture

/** The bookmarks screen's controller, owned by the host under a bookmarks key. */
interface BookmarksController {
    fun isConfigured(): Boolean

    /** Sets the controller up for a screen opened in [openingMode]. */
    fun configure(openingMode: BaseFragment.OpeningMode)

    /** Offers what can be done with the bookmarked [furniture]. */
    fun showFurnitureOptions(furniture: Furniture, position: Int)
}
