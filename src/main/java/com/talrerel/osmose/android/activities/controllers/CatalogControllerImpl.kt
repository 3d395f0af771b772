/*
 * Drives one catalog panel as a history of items whose last item is the one shown. push adds an
 * item and shows it going forward, goBack pops one, and showItems replaces the whole history. Each
 * show rebuilds the bottom buttons, swaps the container's fragment for the item's section while a
 * usable fragment manager is attached, then tells every registered screen. The state's item loader
 * must be set before any navigation runs, since each reads it with !!. Choosing a product opens
 * its datasheet, or in the 3D panel adds it to or replaces it in the project.
 */
package com.talrerel.osmose.android.activities.controllers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.analytics2.AnalyticsEvents
import app.analytics2.EventSink
import app.analytics2.RefreshTarget
import app.base.BaseActivity
import app.cache.manager.CacheManager
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import app.lib.common.core.database.storage.BookmarkStorage
import app.project.ui.UrlOpener
import com.example.app.core.database.cache.CompanyCache
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.interfaces.controllers.CatalogItemListener
import com.talrerel.osmose.android.interfaces.controllers.CatalogSearchListener
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.ButtonType
import com.talrerel.osmose.android.interfaces.controllers.catalog.TabHost
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Section
import com.talrerel.osmose.android.utils.Transition
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.presentation.registry.Presenters

/**
 * The catalog controller of [key]: the history of items starts at the catalog fragment's item, and each item shows the
 * screen of its section (catalog list, category grid, product grid) in the catalog fragment's
 * container, the screen knowing its item and this controller's key.
 */
class CatalogControllerImpl(
    override val activity: BaseActivity,
    private val key: Controller.ControllerKey,
    private val mode: CatalogController.CatalogMode
) : CatalogController {

    private val state = CatalogController.State(this)
    /**
     * Screens are told in registration order. Only the Fragments among them count for isActive,
     * and only CatalogSearchListeners get the search calls.
     */
    private val listeners = LinkedHashSet<CatalogItemListener<CatalogItem>>()
    private var containerId = 0
    private var openingMode = BaseFragment.OpeningMode.NORMAL
    /**
     * Non-null from attachTo until the last listener unregisters. It gates both the fragment swaps
     * and hasStarted.
     */
    private var manager: FragmentManager? = null
    private val datasheet = DatasheetController(mode != CatalogController.CatalogMode.VISUALIZATION)

    /** Attached, and its catalog shows: a catalog in a hidden panel is inactive. */
    override val isActive: Boolean get() = manager != null && listeners.any { (it as? Fragment)?.view?.isShown == true }

    override fun mode() = mode

    override fun state() = state

    override fun settings() = CatalogController.Settings(activity.resources.getBoolean(R.bool.catalog_force_fullscreen))

    override fun register(listener: CatalogItemListener<CatalogItem>) {
        listeners.add(listener)
    }

    override fun unregister(listener: CatalogItemListener<CatalogItem>) {
        listeners.remove(listener)
        // With no screens left the manager is forgotten. A show posted by attachTo then does
        // nothing, and later shows update the buttons but swap no fragment.
        if (listeners.isEmpty()) manager = null
    }

    override fun catalogView(): TabHost? = null

    override fun attachTo(containerId: Int, openingMode: BaseFragment.OpeningMode, manager: FragmentManager) {
        this.containerId = containerId
        this.openingMode = openingMode
        // The show posted below compares against this reference. If a later attachTo, or the last
        // unregister, has replaced it before the post runs, that show is skipped.
        this.manager = manager
        // The screen shows once the host and the catalog fragment are set up.
        Handler(Looper.getMainLooper()).post { if (this.manager === manager) show(Transition.NONE) }
    }

    override fun showItems(items: List<CatalogItem>) {
        // The new list becomes the whole history, shown with a backward transition. It must hold
        // at least one item, since show reads the last one.
        state.itemLoader!!.items.apply { clear(); addAll(items) }
        show(Transition.BACKWARD)
    }

    override fun push(item: CatalogItem) {
        state.itemLoader!!.items.add(item)
        show(Transition.FORWARD)
    }

    override fun goBack() {
        // Example: with [catalogs, category, product], the product is popped and the category
        // shown going backward. With a single item nothing is popped, and the panel or the host
        // closes instead.
        val items = state.itemLoader!!.items
        if (items.size > 1) {
            items.removeAt(items.size - 1)
            show(Transition.BACKWARD)
        } else if (mode == CatalogController.CatalogMode.VISUALIZATION) {
            // At the root of the 3D screen's panel, the panel closes.
            Presenters.configurator().hideCatalog()
        } else {
            // At the root the catalog is left: the host closes what shows it.
            activity.onBackPressed()
        }
    }

    /** Shows the screen of the current item, and tells the screens of it. */
    private fun show(via: Transition) {
        // The current item is always the history's last, and an empty history throws here.
        val item = state.itemLoader!!.items.last()
        val search = item.displayMode == DisplayMode.SEARCH_RESULTS
        // Buttons are rebuilt from scratch for each item. BACK is always enabled, SEARCH when the
        // item has a catalog, and SEE_ALL for a category in the categories section, while SEARCH
        // shows as active only on search results.
        state.buttons.enabled.clear()
        state.buttons.enabled.add(ButtonType.BACK)
        if (item.catalog != null) state.buttons.enabled.add(ButtonType.SEARCH)
        if (item.section == Section.CATEGORIES && item.category != null) state.buttons.enabled.add(ButtonType.SEE_ALL)
        state.buttons.activated.clear()
        if (search) state.buttons.activated.add(ButtonType.SEARCH)
        // The fragment is swapped only when a manager is attached and its state is not saved,
        // since a transaction committed after the state is saved throws. A skipped swap still
        // updates the buttons, the loaded flag and the listeners.
        manager?.takeUnless { it.isStateSaved }?.let { fm ->
            screenOf(item)?.let { screen ->
                screen.arguments = Bundle().apply {
                    // The arguments carry the opening mode and this controller's key, plus the
                    // item twice: once directly and once inside a nested datasheet bundle.
                    BaseFragment.putOpeningArgs(this, openingMode, key)
                    putParcelable("CATALOG_ITEM_KEY", item)
                    putBundle("DATASHEET_INNER_BUNDLE_KEY", Bundle().apply { putParcelable("DATASHEET_CATALOG_ITEM_KEY", item) })
                }
                // commitNow applies the replacement before the listeners below are told, so the
                // new screen is already in place when they hear of it.
                fm.beginTransaction().replace(containerId, screen).commitNow()
            }
        }
        state.itemLoader!!.isLoaded = true
        // A copy is iterated, so a listener may unregister from its callback. Each listener hears
        // the change with its transition and the current item, and search listeners also hear
        // whether search results show.
        listeners.toList().forEach {
            it.onItemChanged(item, via)
            it.onCurrentItemUpdated(item)
            (it as? CatalogSearchListener)?.onSearchStateChanged(search)
        }
    }

    /** The screen of [item]'s section. */
    private fun screenOf(item: CatalogItem): Fragment? = when (item.section) {
        Section.CATALOGS -> CatalogListFragment()
        Section.CATEGORIES, Section.MAIN_CATEGORIES -> CatalogCategoryGridFragment()
        Section.FURNITURES -> CatalogCategoryChildFragment()
        Section.CONFIGURATION -> DatasheetFragment()
        // Other items choose their screen by display mode. Any mode not listed gives null, and
        // show then leaves the container's current screen in place.
        Section.OTHER -> when (item.displayMode) {
            DisplayMode.CONTACT_FORM -> CatalogContactFormFragment()
            DisplayMode.PARAMETRIC_DIMENSIONS, DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> CatalogParametricDimensionsFragment()
            DisplayMode.PARAMETRIC_ITEM_COUNT -> CatalogParametricItemCountFragment()
            DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> CatalogParametricItemCountOptissimeFragment()
            else -> null
        }
    }

    override fun isCatalogFilterEnabled() = activity.resources.getBoolean(R.bool.catalog_filter_enabled)

    override val parameters = app.controller.parametric.ParametricAttributes()

    /**
     * Null when the history is empty or the current item has no parametric configuration.
     */
    override fun parametricInformation() = state.itemLoader!!.items.lastOrNull()?.parametricConfiguration

    override fun datasheetController() = datasheet

    /**
     * The datasheet's state must hold a configuration, else the !! throws.
     */
    override fun notifyDatasheetShown() = AnalyticsEvents.reportFurnitureAction(EventSink.EventAction.DATASHEET, datasheet.state().configuration!!.furniture())

    override fun openCatalog(catalog: Catalog) {
        // The company comes from the companies cache, and the cache holder must exist.
        val company = (CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COMPANIES) as CompanyCache).getCompany(catalog)
        push(CatalogItem(DisplayMode.DIRECT_CHILDREN, catalog, company))
    }

    /**
     * The home catalog pushes its categories with the home-menu entry mode, and every other mode
     * uses the classic one.
     */
    override fun showCategory(from: CatalogItem, category: Category) =
        push(CatalogItem.createItem(activity, from, category, if (mode == CatalogController.CatalogMode.HOME) CatalogItem.EntryMode.HOME_MENU else CatalogItem.EntryMode.CLASSIC))

    override fun onBottomButton(type: ButtonType) {
        val item = state.itemLoader!!.items.lastOrNull() ?: return
        when (type) {
            // SEE_ALL shows every child of the current category, keeping its catalog and company.
            ButtonType.SEE_ALL -> push(CatalogItem(DisplayMode.ALL_CHILDREN, item.catalog, item.company, item.category))
            // SEARCH toggles: on search results it goes back out of them, and otherwise it asks
            // each search listener to open its search.
            ButtonType.SEARCH -> if (item.displayMode == DisplayMode.SEARCH_RESULTS) goBack() else {
                listeners.filterIsInstance<CatalogSearchListener>().forEach { it.openSearch() }
            }
            ButtonType.BACK -> goBack()
        }
    }

    override fun search() {
        val item = state.itemLoader!!.items.lastOrNull() ?: return
        listeners.filterIsInstance<CatalogSearchListener>().forEach { it.clearSearch() }
        // Search fields are cleared first. The results item is then pushed, keeping the current
        // catalog, company, category and collection as its scope.
        push(CatalogItem(DisplayMode.SEARCH_RESULTS, item.catalog, item.company, item.category, item.collection))
    }

    /**
     * A product chosen in the catalog shows its datasheet; in the 3D screen's panel it goes into the
     * project, in the place of the configuration that a replacement list replaces.
     */
    override fun select(furniture: Furniture, position: Int) = state.itemLoader!!.items.last().let {
        // Example: in HOME mode a product pushes a datasheet item carrying its id. In the 3D panel
        // the product replaces when the current item is a replacement list and is added otherwise,
        // selected in both cases.
        when {
            mode != CatalogController.CatalogMode.VISUALIZATION ->
                push(CatalogItem(DisplayMode.DATASHEET, it.catalog, it.company, it.category, it.collection, CatalogItem.ConfigurationPair(furniture.id())))
            it.displayMode == DisplayMode.COLLECTION_FOR_REPLACEMENT -> replaceFurniture(furniture, true)
            else -> addFurniture(furniture, true)
        }
    }

    override fun addFurniture(furniture: Furniture, select: Boolean) {
        Presenters.configurator().session().add(furniture, select)
    }

    override fun replaceFurniture(furniture: Furniture, select: Boolean) {
        // The configuration replaced is the one held by the history's first item, and when that
        // item holds none nothing changes.
        state.itemLoader!!.items.first().configuration?.let { Presenters.configurator().session().replace(it, furniture, select) }
    }

    override fun openFurniture(furniture: Furniture, fromSearch: Boolean) =
        ProjectLauncher.launch(ProjectRequest().also {
            it.loadType = ProjectRequest.LoadType.DATASHEET
            it.furniture = furniture
        })

    override fun showInfo(furniture: Furniture) {
        // A null or empty URL opens nothing.
        furniture.url()?.takeIf { it.isNotEmpty() }?.let { UrlOpener.open(activity, it) }
    }

    /** A long press bookmarks the product, or removes its bookmark. */
    override fun longPress(furniture: Furniture, position: Int) {
        // The bookmark lists are refreshed through the host right after the toggle, so they show
        // the change.
        BookmarkStorage.toggle(furniture.id())
        (activity as BaseActivity).refresh(RefreshTarget.BOOKMARKS)
    }

    override fun showCapture(capture: ServerCapture) {
        capture.url()?.let { UrlOpener.open(activity, it) }
    }

    override fun setPanelVisible(panel: CatalogController.Panel, animate: Boolean) {
        // Whatever the panel and the animate flag, showing a panel only marks SEARCH active, and
        // hidePanel only clears that mark.
        state.buttons.activated.add(ButtonType.SEARCH)
    }

    override fun hidePanel(panel: CatalogController.Panel) {
        state.buttons.activated.remove(ButtonType.SEARCH)
    }

    override val hasStarted: Boolean get() = manager != null

    /**
     * Passes an updated item to every screen as onCurrentItemUpdated alone, with no transition,
     * button update or fragment swap.
     */
    override val itemUpdater = CatalogController.ItemUpdater { item -> listeners.toList().forEach { it.onCurrentItemUpdated(item) } }
}
