/*
 * Holds the host's opening mode and shows a bookmark's options dialog. The dialog's one item
 * removes the bookmark and refreshes the host's bookmark lists.
 */
package com.talrerel.osmose.android.activities.controllers

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.analytics2.RefreshTarget
import app.base.BaseActivity
import app.lib.common.android.interfaces.controllers.BookmarksController
import app.lib.common.core.database.storage.BookmarkStorage
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.server.Furniture

/** The bookmarks controller of a host: a bookmark's options remove it. */
class BookmarksControllerImpl(private val activity: FragmentActivity) : BookmarksController {
    private var openingMode: BaseFragment.OpeningMode? = null

    /**
     * False until configure has given an opening mode.
     */
    override fun isConfigured() = openingMode != null

    override fun configure(openingMode: BaseFragment.OpeningMode) {
        this.openingMode = openingMode
    }

    override fun showFurnitureOptions(furniture: Furniture, position: Int) {
        // The single item removes the bookmark only if it is still set, since toggling an unset
        // one would add it. It then refreshes the bookmarks through the host, which must be a
        // BaseActivity, else the cast throws.
        AlertDialog.Builder(activity)
            .setTitle(furniture.name())
            .setItems(arrayOf(activity.getString(R.string.bookmark_remove))) { _, _ ->
                if (BookmarkStorage.isBookmarked(furniture.id())) BookmarkStorage.toggle(furniture.id())
                (activity as BaseActivity).refresh(RefreshTarget.BOOKMARKS)
            }
            .show()
    }
}
