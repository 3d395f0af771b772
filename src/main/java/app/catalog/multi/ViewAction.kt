/*
 * Wraps a block so it runs with the fragment's tabs controller only when one exists; with none the
 * call is silently dropped, so the block never sees a null controller.
 */
package app.catalog.multi

import app.catalog.tabs.TabsController
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment

/**
 * Runs [block] on the catalog panel's views with its tabs controller; does nothing while the
 * fragment has none.
 */
internal class ViewAction(
    private val fragment: MultiCatalogFragment,
    private val block: (MultiCatalogChooser, TabsController) -> Unit
) : (MultiCatalogChooser) -> Unit {
    override fun invoke(views: MultiCatalogChooser) {
        fragment.tabsController?.let { block(views, it) }
    }
}
