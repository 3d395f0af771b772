/*
 * Coordinates the home screen's parts through one shared state: the selected slide, the popup's
 * furniture and the selected photo point. Views, slide lists, popup listeners and photo views
 * register in ordered sets. Each selection is written to the state, then passed to every
 * registered part except the one it came from. When a home view is added, its navigation panels
 * are filled from the two buttons' bindings, and catalog links or shortcuts replace a panel with a
 * catalog opened at their item; products leave the home through the configurator's launcher, as a
 * datasheet or as 3D furniture.
 */
package com.talrerel.osmose.android.activities.controllers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.base.BaseActivity
import app.cache.manager.CacheManager
import app.catalog.tabs.HomeSlidesRefreshAction
import app.client.lib.android.interfaces.base.PrioritizedListener
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import app.popup.ItemPopup
import app.project.ui.AnimationSpeed
import app.shared.client.android.interfaces.controllers.HomeSlidesListener
import app.shared.client.android.interfaces.listeners.PointOfInterestListener
import app.ui.showcase.PointInfoListener
import com.example.app.core.database.cache.HomepageCache
import com.example.app.core.database.cache.TrendCache
import com.example.app.core.database.cache.CompanyCache
import app.project.ui.CatalogLoaderTask
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.interfaces.controllers.HomeView
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.showcase.ModeResolver
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import core.datalayer.DataCache
import core.datalayer.cached.CategoryStore
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference

/**
 * The home controller of the home activity: the slides come from the cache that the download
 * filled, the button bindings, texts and shortcut style from the app's settings.
 */
class HomeControllerImpl(private val activity: FragmentActivity) : HomeController, ItemPopup.PopupListener {

    /**
     * Each button's binding is the enum constant named by its resource string, so that string must
     * match a Binding name exactly, else valueOf throws.
     */
    override val state = HomeController.State(
        HomeController.Button(binding(R.string.home_primary_binding), activity.getString(R.string.home_primary_button)),
        HomeController.Button(binding(R.string.home_secondary_binding), activity.getString(R.string.home_secondary_button))
    )

    /**
     * Guards init, so the slide refresh runs once per controller however often init is called.
     */
    private var loaded = false
    private val homeViews = LinkedHashSet<HomeView>()
    private val popupListeners = LinkedHashSet<ItemPopup.PopupListener>()
    private val slideLists = LinkedHashSet<HomeSlidesListener>()
    private val pointViews = LinkedHashSet<PointInfoListener>()
    /**
     * Held weakly, so the controller does not keep the popup reachable. Once the popup is
     * collected, the popup calls below do nothing.
     */
    private var popup: WeakReference<HomeController.Popup>? = null

    /**
     * This block follows every field declaration, so the sets and the flag exist when the refresh
     * runs from the constructor.
     */
    init {
        // The home fragment reads the slides as soon as it starts.
        this.init()
    }

    private fun binding(res: Int) = HomeController.Binding.valueOf(activity.getString(res))

    /** The screen of the home, which shows the errors of the slide refresh. */
    val navigationItem get() = activity as? BaseActivity

    /** Whether the screen is started: only then does the slide refresh tell the [listeners]. */
    val started get() = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /** Told that the slides are loaded: the home views, then the slide lists. */
    val listeners: Set<HomeController.SlidesListener> get() = homeViews + slideLists

    override fun init() {
        if (loaded) return
        loaded = true
        HomeSlidesRefreshAction(this).run()
    }

    /** The homepages and trends of the cache, in their order. */
    fun readSlides(): List<HomeSlide> {
        val manager = CacheHolder.instance!!.cacheManager
        val trendCache = manager.getOrCreateCache(CacheManager.CacheType.TRENDS) as TrendCache
        val slides = ArrayList<HomeSlide>((manager.getOrCreateCache(CacheManager.CacheType.HOMEPAGES) as HomepageCache).getHomepages())
        trendCache.queryById().use { cursor -> while (cursor.moveToNext()) slides.add(trendCache.readTrend(cursor)) }
        return slides.sorted()
    }

    override fun onHomeReady() {
        // This runs only when the first-use mode says the tip should show. any stops at the first
        // prioritized home view that handles the key, so at most one view takes it.
        if (ModeResolver.shouldShow(activity, HOME_HELP_KEY)) {
            homeViews.filterIsInstance<PrioritizedListener>().any { it.onHomeKey(HOME_HELP_KEY) }
        }
    }

    /**
     * The resource string must name a ShortcutsStyle constant exactly.
     */
    override fun shortcutsStyle() = HomeController.ShortcutsStyle.valueOf(activity.getString(R.string.home_shortcuts_style))

    override fun selectSlide(origin: Any, slide: HomeSlide, type: HomeSlideGridFragment.UpdateType) {
        state.selectedSlide = slide
        // The origin is skipped so it does not re-apply its own change. Slide lists update their
        // selection, and home views their slide type.
        slideLists.filter { it !== origin }.forEach { it.updateSelection(type) }
        homeViews.filter { it !== origin }.forEach { it.onSlideTypeChanged(type) }
    }

    override fun updatePopup(origin: Any?, furniture: Furniture?) {
        // The furniture is kept in the state even when no popup is attached, so attachPopup can
        // show it later.
        state.popupFurniture = furniture
        if (furniture != null) {
            popup?.get()?.show(this, ItemPopup.FurnitureItem(furniture))
        } else {
            // Clearing the popup also clears the selected point on every photo and tells the
            // point-of-interest slide lists that the info closed.
            popup?.get()?.hide(AnimationSpeed.ANIMATE)
            state.selectedPoint = null
            pointViews.forEach { it.onPointInfoClicked(null) }
            slideLists.filterIsInstance<PointOfInterestListener>().forEach { it.onInfoClosed() }
        }
    }

    override fun attachPopup(popup: HomeController.Popup) {
        this.popup = WeakReference(popup)
        // A popup attached after a product was chosen shows that product at once.
        state.popupFurniture?.let { popup.show(this, ItemPopup.FurnitureItem(it)) }
    }

    /** Hands the furniture's datasheet to the configurator, as a link to it would. */
    override fun showDetails(furniture: Furniture) = open(furniture, ProjectRequest.LoadType.DATASHEET)

    private fun open(furniture: Furniture, type: ProjectRequest.LoadType) =
        ProjectLauncher.launch(ProjectRequest().also {
            it.loadType = type
            it.furniture = furniture
        })

    /**
     * A catalog or category shortcut opens the catalog there; a furniture shortcut shows its
     * furniture in the popup, and a failed lookup closes the popup.
     */
    override fun openShortcut(shortcut: HomePageShortcut) {
        // Example: a shortcut with a known category opens the catalog at that category, and one
        // with only a known catalog opens it at the catalog's direct children. An unknown category
        // falls back to the catalog, and both cases need a home view. Otherwise the furniture id
        // is looked up, and with no id nothing happens.
        val view = homeViews.firstOrNull()
        val category = shortcut.categoryId?.let { (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryStore).getCategory(it) }
        val catalog = shortcut.catalogId?.let { DataCache.instance.getCatalogs().byId(it) }
        if (view != null && category != null) return openInCatalog(view, CatalogItem.createItem(activity, null, category, CatalogItem.EntryMode.HOME_SHORTCUT))
        if (view != null && catalog != null) return openInCatalog(view, CatalogItem(CatalogItem.DisplayMode.DIRECT_CHILDREN, catalog, companyOf(catalog)))
        val id = shortcut.furnitureId ?: return
        // The lookup's first product opens the popup on the main thread. An error closes the
        // popup, and an empty result leaves it as it was.
        DataCache.instance.getFurnitures().byIds(listOf(id)).firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updatePopup(this, it) }, { updatePopup(this, null) })
    }

    override fun onNavigationBack() = homeViews.forEach { it.onNavigationBack() }

    /** Hands the furniture to the 3D configurator. */
    override fun visualize(furniture: Furniture) = open(furniture, ProjectRequest.LoadType.FURNITURE)

    // The popup's buttons go to the home views that listen to it.
    override fun onDetails(item: ItemPopup.PopupItem) = popupListeners.toList().forEach { it.onDetails(item) }

    override fun onClose() = popupListeners.toList().forEach { it.onClose() }

    override fun onVisualize(item: ItemPopup.PopupItem) = popupListeners.toList().forEach { it.onVisualize(item) }

    override fun onPointAttached(target: PointInfoListener) {
        pointViews.add(target)
    }

    override fun onPointDetached(target: PointInfoListener) {
        pointViews.remove(target)
    }

    /** A point selected on one photo clears the others; the home views then load its furniture. */
    override fun onPointSelected(interactedView: PointInfoListener, point: PhotoPointOfInformation?) {
        state.selectedPoint = point
        // The photo the point came from is skipped and the others clear their point. A null point
        // also clears every slide list's point of interest.
        pointViews.filter { it !== interactedView }.forEach { it.onPointInfoClicked(null) }
        homeViews.forEach { it.onPointOfInterestSelected(point) }
        slideLists.filterIsInstance<PointOfInterestListener>().forEach {
            if (point != null) it.onPointOfInterestSelected(point) else it.onPointOfInterestCleared()
        }
    }

    /** A photo shown again shows its selected point again. */
    override fun onPhotoViewCreated(view: InteractiveImageView) {
        onPointAttached(view)
        // The view joins the point views first, so later selections reach it too.
        state.selectedPoint?.let { view.onPointInfoClicked(it) }
    }

    override fun onPhotoViewDestroyed(view: InteractiveImageView) = onPointDetached(view)

    override fun addHomeView(view: HomeView) {
        homeViews.add(view)
        // A category link opens the panel of the catalog at its category, once.
        val linked = activity.intent.getParcelableExtra<CatalogItem>(CatalogLoaderTask.CATALOG_ITEM_KEY)
        // The extra is removed once read, so a later home view does not open the link again.
        activity.intent.removeExtra(CatalogLoaderTask.CATALOG_ITEM_KEY)
        (view as? Fragment)?.childFragmentManager?.let { fragments ->
            if (linked != null) openInCatalog(view, linked)
            // Each container is filled only when empty, so fragments restored by the child manager
            // are kept. A null panel leaves the container empty.
            if (fragments.findFragmentById(R.id.fragment_home_primary_container) == null) {
                panel(state.primaryButton.binding)?.let {
                    fragments.beginTransaction().replace(R.id.fragment_home_primary_container, it).commit()
                }
            }
            if (fragments.findFragmentById(R.id.fragment_home_secondary_container) == null) {
                panel(state.secondaryButton.binding)?.let {
                    fragments.beginTransaction().replace(R.id.fragment_home_secondary_container, it).commit()
                }
            }
        }
    }

    /**
     * Shows the catalog from [item] in the panel that holds the catalog (the primary one when bound
     * to it, else the secondary one) and opens that panel.
     */
    private fun openInCatalog(view: HomeView, item: CatalogItem) {
        // Example: a primary button bound to SLIDES puts the root catalog in the secondary
        // container. A primary button bound to SPRINGBOARD puts the catalog, opened at the item,
        // in the primary one.
        val primary = state.primaryButton.binding.let { it == HomeController.Binding.CATALOG || it == HomeController.Binding.SPRINGBOARD }
        val binding = if (primary) state.primaryButton.binding else HomeController.Binding.CATALOG
        // A null panel, such as a springboard with no main catalog, changes nothing. Otherwise the
        // replacement is committed now, before the view opens that panel.
        panel(binding, item)?.let {
            (view as Fragment).childFragmentManager.beginTransaction()
                .replace(if (primary) R.id.fragment_home_primary_container else R.id.fragment_home_secondary_container, it).commitNow()
            view.showPanel(primary)
        }
    }

    /**
     * The content of a navigation panel: the slide list, or the catalog from its root or springboard,
     * or from [linked] when a link or shortcut gives it.
     */
    private fun panel(binding: HomeController.Binding, linked: CatalogItem? = null): Fragment? = when (binding) {
        HomeController.Binding.SLIDES -> HomeSlideGridFragment()
        HomeController.Binding.CATALOG -> catalog(CatalogItem.createRootItem(activity), linked)
        // Null when the cache has no main catalog, as INVISIBLE always is, which leaves the panel
        // empty.
        HomeController.Binding.SPRINGBOARD -> DataCache.instance.getCatalogs().findMainCatalog(false)?.let { catalog ->
            catalog(CatalogItem(CatalogItem.DisplayMode.SPRINGBOARD, catalog, companyOf(catalog)), linked)
        }
        HomeController.Binding.INVISIBLE -> null
    }

    private fun companyOf(catalog: Catalog) =
        (CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COMPANIES) as CompanyCache).getCompany(catalog)

    /**
     * When a linked item is given, it is shown instead of the root, and the fragment is created
     * under the key CATALOG_IN_HOME.
     */
    private fun catalog(root: CatalogItem, linked: CatalogItem?) =
        CatalogFragment.newInstance(0, Controller.ControllerKey.CATALOG_IN_HOME, false, linked ?: root)

    override fun removeHomeView(view: HomeView) {
        homeViews.remove(view)
    }

    override fun addPopupListener(listener: ItemPopup.PopupListener) {
        popupListeners.add(listener)
    }

    override fun removePopupListener(listener: ItemPopup.PopupListener) {
        popupListeners.remove(listener)
    }

    override fun addListener(listener: HomeSlidesListener) {
        slideLists.add(listener)
    }

    override fun removeListener(listener: HomeSlidesListener) {
        slideLists.remove(listener)
    }

    companion object {
        /** The first-use tip of the home screen. */
        const val HOME_HELP_KEY = "HOME_SCREEN_CATALOG_ID"
    }
}
