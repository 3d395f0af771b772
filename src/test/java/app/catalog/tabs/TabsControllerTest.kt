/*
 * Checks the catalog tab controller on its own: which tabs exist for the items set, which tab is
 * current, the slide animations of a tab change, and the onTabSelected calls its listeners
 * receive.
 */
package app.catalog.tabs

import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabsControllerTest {

    /** Tabs stay in their order whatever order their items come in; a removal falls back to the last tab left. */
    @Test
    fun tabsKeepTheirOrderAndTheCurrentTabFallsBackAndSlidesByOrder() {
        val tabs = TabsController(ControllerKey.MULTI_CATALOG_IN_VISUALIZATION)
        // Records every onTabSelected call as a (previousTab, currentTab) pair, in arrival order.
        val heard = ArrayList<Pair<CatalogTab?, CatalogTab?>>()
        tabs.listeners.callbacks.add(object : CatalogListener {
            override fun onSearchChanged(query: String?, requestFocus: Boolean) {}
            override fun onTabSelected(previousTab: CatalogTab?, currentTab: CatalogTab?) {
                heard.add(previousTab to currentTab)
            }
            override fun onTransitionChanged() {}
        })
        tabs.bookmarksTabItem = CatalogItem(CatalogItem.DisplayMode.BOOKMARKS)
        tabs.catalogTabItem = CatalogItem(CatalogItem.DisplayMode.CATALOGS)
        tabs.collectionTabItem = CatalogItem(CatalogItem.DisplayMode.COLLECTION)
        // The items were set as bookmarks, catalog, collection, yet the list follows the
        // controller's own fixed order.
        assertEquals(listOf(CatalogTab.COLLECTION, CatalogTab.CATALOG, CatalogTab.BOOKMARKS), tabs.selectedTabs)
        // The first tab given is current.
        assertEquals(CatalogTab.BOOKMARKS, tabs.currentTab)

        tabs.currentTab = CatalogTab.COLLECTION
        // Moving from BOOKMARKS to the earlier COLLECTION slides right; moving from COLLECTION to
        // the later CATALOG slides left.
        assertEquals(R.anim.slide_in_right_fast to R.anim.slide_out_right_fast, tabs.transitionAnimations)
        tabs.currentTab = CatalogTab.CATALOG
        assertEquals(R.anim.slide_in_left_fast to R.anim.slide_out_left_fast, tabs.transitionAnimations)

        // Setting an item to null removes its tab; the current CATALOG tab goes with it, so the
        // current tab must change.
        tabs.catalogTabItem = null
        assertEquals(listOf(CatalogTab.COLLECTION, CatalogTab.BOOKMARKS), tabs.selectedTabs)
        assertEquals(CatalogTab.BOOKMARKS, tabs.currentTab)
        // Four calls in all; the exact pairs pin both the argument order and the number of
        // notifications.
        assertEquals(listOf(CatalogTab.BOOKMARKS to null, CatalogTab.CATALOG to null, CatalogTab.COLLECTION to null, null to CatalogTab.CATALOG), heard)
    }
}
