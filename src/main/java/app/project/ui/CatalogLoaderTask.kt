/*
 * Runs as a posted task that resolves a link's category to a catalog item and opens the home
 * screen on it. A successful lookup builds the home intent with the item as an extra. A failed
 * lookup reports a wrong-link InitException to the AppOpeningManager.
 */
package app.project.ui

import android.content.Intent
import app.base.HomeNavigationActivity
import app.exception.InitException
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * Opens the category [categoryId] of a link in the home's catalog, or shows the "wrong link" error
 * when no category has that id.
 */
class CatalogLoaderTask(private val manager: AppOpeningManager, private val categoryId: Long) : Runnable {
    override fun run() {
        // Without a linked activity there is nothing to open from, so the task ends silently.
        val activity = manager.linkedActivity ?: return
        CatalogItem.itemForCategoryId(activity, categoryId, CatalogItem.EntryMode.EXTERNAL).subscribe({ item ->
            val homeIntent = HomeNavigationActivity.getHomeIntent(activity).putExtra(CATALOG_ITEM_KEY, item)
            // CLEAR_TOP brings an existing home activity forward and closes the activities above
            // it, rather than stacking another.
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            LinkActivity.launch(activity, homeIntent)
            activity.startActivity(homeIntent)
        }, { manager.failWithError(InitException(ScreenHelpers.getString(activity, R.string.error_wrong_link))) })
    }

    companion object {
        /** The extra of the home intent that holds the linked catalog item. */
        const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
    }
}
