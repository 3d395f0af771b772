/*
 * Tracks the visible catalog tabs, the current tab and the search query, and reports changes to
 * registered CatalogListener callbacks. Assigning any tab item adds or removes its tab, and the
 * first non-null item fills an empty current tab. Each current-tab change picks slide animations
 * by enum ordinal and then signals onTransitionChanged. onAttach sets the fullscreen flag and
 * restores the tabs for items that are already set.
 */
package app.catalog.tabs

import app.base.BaseActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab
import com.talrerel.osmose.android.interfaces.controllers.catalog.TabHost
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

class TabsController(instanceKey: Controller.ControllerKey) : AbstractController(instanceKey), TabHost {

    val listeners = Listeners()
    /**
     * addTab keeps this list sorted by ordinal and free of duplicates, and removeTab falls back to
     * its last entry.
     */
    val selectedTabs = arrayListOf<CatalogTab>()
    private val tabOrder = Comparator { left: CatalogTab, right: CatalogTab -> left.ordinal.compareTo(right.ordinal) }

    var searchQuery: String? = null
        private set

    /**
     * Listeners receive the new query with the fullscreenCatalog flag, which only onAttach
     * assigns.
     */
    override fun setSearchQuery(query: String?) {
        this.searchQuery = query
        listeners.callbacks.forEach { catalogListener ->
            catalogListener.onSearchChanged(searchQuery, fullscreenCatalog)
        }
    }

    override var catalogTabItem: CatalogItem? by Delegates.observable(null) { _: KProperty<*>, old: CatalogItem?, new: CatalogItem? ->
        val hasTab = selectedTabs.contains(CatalogTab.CATALOG)
        // Only null/non-null transitions change the tab list; swapping one item for another keeps
        // the tab.
        when {
            new == null && hasTab -> removeTab(CatalogTab.CATALOG)
            new != null && !hasTab -> addTab(CatalogTab.CATALOG)
        }
        if (currentTab == null && new != null) {
            currentTab = CatalogTab.CATALOG
        }
    }

    override var bookmarksTabItem: CatalogItem? by Delegates.observable(null) { _: KProperty<*>, old: CatalogItem?, new: CatalogItem? ->
        val hasTab = selectedTabs.contains(CatalogTab.BOOKMARKS)
        when {
            new == null && hasTab -> removeTab(CatalogTab.BOOKMARKS)
            new != null && !hasTab -> addTab(CatalogTab.BOOKMARKS)
        }
        if (currentTab == null && new != null) {
            currentTab = CatalogTab.BOOKMARKS
        }
    }

    override var collectionTabItem: CatalogItem? by Delegates.observable(null) { _: KProperty<*>, old: CatalogItem?, new: CatalogItem? ->
        val hasTab = selectedTabs.contains(CatalogTab.COLLECTION)
        when {
            new == null && hasTab -> removeTab(CatalogTab.COLLECTION)
            new != null && !hasTab -> addTab(CatalogTab.COLLECTION)
        }
        if (currentTab == null && new != null) {
            currentTab = CatalogTab.COLLECTION
        }
    }

    override var currentTab: CatalogTab? by Delegates.observable(null) { _, old: CatalogTab?, new: CatalogTab? ->
        if (old != new) {
            // A missing tab counts as ordinal 0. For example, null to ordinal 2 slides left, and
            // ordinal 2 to null slides right.
            transitionAnimations = if ((new?.ordinal ?: 0) > (old?.ordinal ?: 0)) {
                Pair(R.anim.slide_in_left_fast, R.anim.slide_out_left_fast)
            } else {
                Pair(R.anim.slide_in_right_fast, R.anim.slide_out_right_fast)
            }
            // Listeners are notified only on a real change, so assigning the same tab again
            // neither swaps the animations nor notifies them.
            listeners.callbacks.forEach { it.onTransitionChanged() }
        }
    }

    override var transitionAnimations: Pair<Int, Int> = Pair(R.anim.slide_in_right_fast, R.anim.slide_out_right_fast)

    var fullscreenCatalog = false
        private set

    private fun addTab(tab: CatalogTab) {
        if (tab !in selectedTabs) {
            selectedTabs.add(tab)
            // Re-sorting after each add keeps the tabs in ordinal order, whatever order the items
            // arrive in.
            selectedTabs.sortWith(tabOrder)
            listeners.callbacks.forEach { catalogListener ->
                catalogListener.onTabSelected(tab)
            }
        }
    }

    private fun removeTab(tab: CatalogTab) {
        if (selectedTabs.remove(tab)) {
            // With [CATALOG, COLLECTION] and COLLECTION current, removing COLLECTION makes CATALOG
            // current, and removing the only tab gives null. This happens before listeners hear of
            // the removal.
            if (currentTab == tab) {
                currentTab = selectedTabs.lastOrNull()
            }
            // Removal is reported with a null first argument and the removed tab second.
            listeners.callbacks.forEach { catalogListener ->
                catalogListener.onTabSelected(null, tab)
            }
        }
    }

    override fun onAttach(activity: BaseActivity) {
        super.onAttach(activity)
        // Without the tablet flag, fullscreen is forced; otherwise the configurator resource
        // decides.
        fullscreenCatalog = forcesFullscreenCatalog() || getBool(R.bool.enable_configurator_fullscreen_catalog)
        // addTab's membership check makes these calls no-ops for tabs already present, so
        // listeners get no duplicate callbacks.
        if (catalogTabItem != null) {
            addTab(CatalogTab.CATALOG)
        }
        if (bookmarksTabItem != null) {
            addTab(CatalogTab.BOOKMARKS)
        }
        if (collectionTabItem != null) {
            addTab(CatalogTab.COLLECTION)
        }
    }

    class Listeners {
        val callbacks = mutableSetOf<CatalogListener>()
    }

    override var title: String? = null

    /** A phone's screen is too narrow for the side panel: its catalog takes the whole width. */
    private fun forcesFullscreenCatalog() = !getBool(R.bool.is_tablet)
}
