/*
 * Shows one catalog entry's children (furnitures, subcategories or server captures) in a grid,
 * loaded from the data layer according to the entry's display mode and the catalog controller's
 * mode. The fragment reads its CatalogItem from the arguments. It takes its CatalogController from
 * the controller provider on attach and drops it on detach, builds the CategoryChildAdapter in
 * onCreate and wires the recycler in onCreateView. The vararg refresh picks a Flowable, gathers
 * the emitted children and gives them to the adapter on completion, while the plain refresh
 * restores the saved scroll position, fades the grid in and hides the loading overlay. Each
 * adapter click first goes to the SelectionController and reaches the catalog controller only when
 * that controller does not consume it.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.ScreenHelpers
import app.base.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.cart.adapter.CategoryChildAdapter
import app.cart.adapter.CategoryChildAdapter.CategoryItem
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.CatalogMode
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import com.talrerel.osmose.android.showcase.ModeResolver
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.UrlOpener
import app.project.ui.ViewAnimator
import ui.recycler.BaseItemAdapter
import ui.recycler.PositionRestorer
import ui.recycler.RecyclerBuilder
import ui.recycler.RecyclerScrollSaveTask
import ui.recycler.SelectionController
import app.ui.showcase.AlphaFadeController
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import app.analytics2.RefreshTarget
import app.catalog.multi.CategoryListMapper
import app.catalog.multi.FurnitureIdsMapper
import app.catalog.multi.FurnitureSearchMapper
import app.catalog.multi.ServerCapturesMapper
import app.lib.common.core.database.storage.BookmarkStorage
import core.datalayer.DataLayer
import core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.Flowable

class CatalogCategoryChildFragment : BaseFragment<CatalogCategoryChildFragment.CatalogViewHolder>(), CategoryChildAdapter.Listener, SelectionController.SelectionListener<CategoryItem>, BaseItemAdapter.RefreshListener {
    override fun createViewHolder(root: View): CatalogViewHolder {
        return CatalogViewHolder(root)
    }

    /**
     * Search results return before anything else. HOME mode does nothing, and any other mode shows
     * the furnitures showcase only when ModeResolver allows it for that key.
     */
    override fun onFragmentReady() {
        if (catalogItem.displayMode == DisplayMode.SEARCH_RESULTS) {
            return
        }
        when (catalogController!!.mode()) {
            CatalogMode.HOME -> Unit
            else -> if (ModeResolver.shouldShow(requireContext(), "CATALOG_SCREEN_FURNITURES_ID")) {
                controllerProvider!!.displayShowcase("CATALOG_SCREEN_FURNITURES_ID")
            }
        }
    }

    /**
     * Read lazily from the arguments under CATALOG_ITEM_KEY, so a missing argument throws on first
     * access. The same instance keeps the scroll position between view recreations.
     */
    private val catalogItem: CatalogItem by lazy {
        requireArguments().getParcelable<CatalogItem>("CATALOG_ITEM_KEY")!!
    }

    /**
     * Assigned in onCreate, and the view, click and refresh paths all read it, so none of them may
     * run earlier.
     */
    private lateinit var mAdapter: CategoryChildAdapter

    /**
     * Holds the grid and the loading overlay for one view. loadingView is assigned only in
     * onCreate2, so it must not be read before that runs.
     */
    class CatalogViewHolder(root: View) : ScreenBase(root) {

        override fun onCreate2(savedInstanceState: Bundle?) {
            val parent = root
            // The loading text is written into the overlay's text view before the fade controller
            // is stored for later show and hide calls.
            val text = ScreenHelpers.getScreenString(this, R.string.loading)
            val layout: View = parent.findViewById(R.id.item_loading_layout)
            val loading = AlphaFadeController(layout)
            (loading.view.findViewById<View>(R.id.item_loading_text) as TextView).text = text
            loadingView = loading
        }

        val recyclerView: RecyclerView by lazy {
            findView(R.id.fragment_furniture_recycler) as RecyclerView
        }

        lateinit var loadingView: AlphaFadeController
    }

    /**
     * Set in onCreate. Every click callback asks it first through handleClick, and only a false
     * result lets the click reach the catalog controller.
     */
    private lateinit var mActionMode: SelectionController<CategoryItem>

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller is looked up by targetedController, so it and controllerProvider must be
        // set before attach. The cast throws if the controller found is not a CatalogController.
        catalogController = controllerProvider!!.getController(targetedController!!) as CatalogController
    }

    override fun onDetach() {
        // Cleared before super, so between detach and the next attach the !! uses on it throw
        // instead of reaching the old controller.
        catalogController = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // catalog must be non-null here. The photo style depends on the root catalog and on the
        // category, which may be null.
        val rootCatalog = catalogItem.catalog!!
        val photoStyle = ScreenHelpers.categoryPhotoStyle(rootCatalog, catalogItem.category)
        // Visualization is read once at creation, so a later mode change does not reach this
        // adapter.
        val visualization = catalogController!!.mode() == CatalogMode.VISUALIZATION
        mAdapter = CategoryChildAdapter(this,
                controllerProvider!!,
                rootCatalog,
                photoStyle,
                visualization)
        // The fragment listens both for item callbacks and for the adapter's refresh requests,
        // which arrive in refresh().
        mAdapter.listeners.add(this)
        mAdapter.refreshListeners.add(this)
        // Only a replacement collection enables single selection; every other display mode uses
        // NONE. The two resource flags below tune the adapter only in that case.
        val selectComponent = catalogItem.displayMode == DisplayMode.COLLECTION_FOR_REPLACEMENT
        mActionMode = SelectionController(mAdapter, this, if (selectComponent) SelectionController.SelectionMode.SINGLE_SELECTION else SelectionController.SelectionMode.NONE)
        if (selectComponent) {
            // enable alpha selection
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_alpha_selection)) {
                mAdapter.isSelectionEnabled = true
            }
            // display furnitures as schematic
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_schematic_view)) {
                mAdapter.showSchematic = true
            }
        }
    }

    /**
     * Emits the category's furnitures and then the server captures of the same category id,
     * because concatWith subscribes to the captures only after the furnitures complete. With no
     * category it completes empty, so the empty view shows.
     */
    private fun furnituresOfCategory(visibility: FurnitureData.Visibility): Flowable<CategoryChild> {
        return if (catalogItem.category != null) {
            val category = catalogItem.category!!
            DataLayer.furnitures()
                    .getByCategory(category, catalogController!!.parametricInformation(),
                            visibility, FurnitureData.Rooms.INCLUDE_ROOMS)
                    .cast(CategoryChild::class.java).concatWith(
                            DataLayer.serverCaptures()
                                    .capturesOf(listOf(category.id())))
        } else Flowable.empty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_furniture_grid, container, false)
        bindViewContainer(view, savedInstanceState)
        runWithViewContent {
            recyclerView.setHasFixedSize(true)
            // Extended cells use one column. Otherwise the mode is FULLSCREEN when the controller
            // state says so, else the controller's mode. Its ordinal selects the resource: 0 the
            // in-drawer count, 3 the visualization count, and 1 or any other the default count.
            // Reordering CatalogMode therefore changes the resource used.
            val columns = if (mAdapter.isExtendedCells) 1 else {
                val mode = catalogController!!.mode()
                // ordinals of the catalog modes
                when ((if (catalogController!!.state().fullscreen) CatalogMode.FULLSCREEN else mode).ordinal) {
                    0 -> resources.getInteger(R.integer.categorychild_recyclers_indrawer_columns)
                    1 -> resources.getInteger(R.integer.categorychild_recyclers_columns)
                    3 -> resources.getInteger(R.integer.categorychild_recyclers_visualization_columns)
                    else -> resources.getInteger(R.integer.categorychild_recyclers_columns)
                }
            }
            val recycler = recyclerView
            // Built with a span count of 1, then handed to the builder together with the computed
            // columns.
            val manager = GridLayoutManager(recycler.context, 1, 1, false)
            val builder = RecyclerBuilder()
            builder.recyclerView = recycler
            builder.adapter = mAdapter
            builder.layoutManager = manager
            builder.withSpanCount(columns)
            builder.addSpacing(resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin))
            // Bookmarks get the favorites sentence. Search results read as the literal 0 followed
            // by the results string, and every other mode gets the catalog-empty text.
            val emptyView: TextView = view.findViewById(android.R.id.empty)
            val searchResults = catalogItem.displayMode == DisplayMode.SEARCH_RESULTS
            emptyView.text = when {
                catalogItem.displayMode == DisplayMode.BOOKMARKS -> ScreenHelpers.getScreenString(this, R.string.sentence_empty_favorite)
                searchResults -> "0 ${ScreenHelpers.getScreenString(this, R.string.results)}"
                else -> ScreenHelpers.getScreenString(this, R.string.catalog_empty)
            }
            builder.withEmptyView(emptyView)
            this@CatalogCategoryChildFragment.addRecycler(builder)
            // Hides the grid instantly so that the alpha-in started in refresh() is what reveals
            // it.
            val animator = ViewAnimator(recyclerView, AnimationType.ALPHA_OUT, null)
            animator.setSpeed(AnimationSpeed.INSTANT)
            animator.start()
        }
        return view
    }

    /**
     * Non-null only between onAttach and onDetach; every !! access in this class relies on that
     * window.
     */
    internal var catalogController: CatalogController? = null

    override fun onDestroyView() {
        runWithViewContent {
            val item: CatalogItem? = catalogItem
            val fragment = this@CatalogCategoryChildFragment
            val recycler = recyclerView
            if (item != null) {
                // Saves the recycler's current scroll position into the CatalogItem, which
                // outlives the view, so that refresh() can restore it on the next view.
                fragment.runWithViewContent(RecyclerScrollSaveTask({ recycler }, { position: Int -> item.scrollPosition = position }))
            }
        }
        super.onDestroyView()
    }

    override fun onFurnitureLongClicked(item: CategoryItem, furniture: Furniture, position: Int): Boolean {
        // Returns true when the selection controller took the click. Otherwise it forwards a long
        // press with the position and returns false.
        return if (!mActionMode.handleClick(item)) {
            catalogController!!.longPress(furniture, position)
            false
        } else true
    }

    /** The cell's star bookmarks the product, or removes its bookmark, as the long press does. */
    override fun onFurnitureBookmarkClicked(item: CategoryItem, furniture: Furniture, position: Int) {
        if (!mActionMode.handleClick(item)) {
            catalogController!!.longPress(furniture, position)
        }
    }

    override fun showMessage(urlToOpen: String) {
        // Opens the URL against the hosting activity, so this must run while the fragment is
        // attached.
        UrlOpener.open(requireActivity(), urlToOpen)
    }

    override fun onCaptureClicked(item: CategoryItem, serverCapture: ServerCapture) {
        if (!mActionMode.handleClick(item)) {
            catalogController!!.showCapture(serverCapture)
        }
    }

    /**
     * Plain clicks do nothing; selecting, opening, info and capture taps each arrive through their
     * own callback.
     */
    override fun onFurnitureClicked(item: CategoryItem, furniture: Furniture, position: Int) {}
    override fun onFurnitureSelected(item: CategoryItem, furniture: Furniture, position: Int) {
        if (!mActionMode.handleClick(item)) {
            catalogController!!.select(furniture, position)
        }
    }

    override fun onFurnitureOpened(item: CategoryItem, furniture: Furniture, position: Int) {
        if (!mActionMode.handleClick(item)) {
            catalogController!!.openFurniture(furniture, false)
        }
    }

    override fun onFurnitureInfoClicked(item: CategoryItem, furniture: Furniture) {
        if (!mActionMode.handleClick(item)) {
            catalogController!!.showInfo(furniture)
        }
    }

    /**
     * Called as the adapter's refresh listener. It restores any saved position, fades the grid in,
     * preselects the replacement item and schedules the overlay to hide. For example, a position
     * of 12 saved in onDestroyView is restored here once, and the next call finds null.
     */
    override fun refresh() {
        runWithViewContent {
            val item: CatalogItem? = catalogItem
            val fragment = this@CatalogCategoryChildFragment
            val recycler = recyclerView
            // the saved scroll position is consumed once
            val position: Int?
            if (item != null) {
                position = item.scrollPosition
                item.scrollPosition = null
            } else {
                position = null
            }
            if (position != null) {
                fragment.runWithViewContent(PositionRestorer(position, fragment, mAdapter, { recycler }))
            }
            fragment.runWithViewContent {
                ViewAnimator(recycler, AnimationType.ALPHA_IN, null).start()
            }
            // For a replacement collection with a configuration, the configured furniture is
            // wrapped by the adapter's createItem and selected, so the selection controller sees
            // an item of the adapter's own type.
            if (catalogItem.displayMode == DisplayMode.COLLECTION_FOR_REPLACEMENT &&
                    catalogItem.configuration != null) {
                val furniture: Furniture = catalogItem.configuration!!.furniture()
                mActionMode.select(mAdapter.createItem(furniture), true)
            }
            loadingView.scheduleHide()
        }
    }

    override fun onActionItemSelected(actionId: Int): Boolean {
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    override fun onSelectionCleared() {}
    /**
     * Key under which stateTracker runs the data subscription; DATA is its only constant.
     */
    enum class ChildrenKey {
        DATA
    }

    override fun refresh(vararg refreshables: RefreshTarget) {
        runWithViewContent {
            // A reload is needed when the targets call for CATEGORY_CHILDREN. When no targets were
            // passed, the adapter's needsRefresh then decides whether that reload happens.
            var needsReload = BaseActivity.refreshRequired(RefreshTarget.CATEGORY_CHILDREN, false, *refreshables)
            if (needsReload && refreshables.isEmpty()) {
                needsReload = mAdapter.needsRefresh()
            }
            if (needsReload) with(catalogItem) {
                // Search results show the overlay at once, while other modes request it through
                // the adapter.
                if (displayMode == DisplayMode.SEARCH_RESULTS) loadingView.requestShow() else loadingView.requestShowWhenReady(mAdapter)
                val mode = catalogController!!.mode()
                // Visualization mode loads only displayable furnitures; every other mode loads all
                // of them.
                val query = if (mode == CatalogMode.VISUALIZATION) FurnitureData.Visibility.ONLY_DISPLAYABLE else FurnitureData.Visibility.ALL
                val data: Flowable<out CategoryChild>
                // ordinals of the catalog item display modes
                data = when (displayMode.ordinal) {
                    0 -> {
                        // The id list is cached so that both concatenated branches reuse one
                        // childrenOf query instead of running it twice.
                        val categoriesObs = DataLayer.categories().childrenOf(category, catalog!!).map { it.id() }.toList().cache()
                        categoriesObs.flatMapPublisher { ids ->
                            CategoryListMapper(this@CatalogCategoryChildFragment, query).apply(ids) as Flowable<CategoryChild>
                        }.concatWith(categoriesObs.flatMapPublisher { ids ->
                            ServerCapturesMapper.apply(ids) as Flowable<CategoryChild>
                        })
                    }
                    1 -> FurnitureIdsMapper.apply(BookmarkStorage.bookmarkIds()) as Flowable<CategoryChild>
                    4, 5 -> if (collection != null) {
                        val id = collection!!.id()
                        DataLayer.furnitures().getByCollection(catalog!!,
                                id, catalogController!!.parametricInformation(), null, query, FurnitureData.Rooms.INCLUDE_ROOMS)
                                .cast(CategoryChild::class.java)
                    } else {
                        Flowable.empty()
                    }
                    7 -> furnituresOfCategory(query)
                    13 -> {
                        // The controller's current search. The collection branch passes it through
                        // even when null and excludes rooms, while the category branch requires it
                        // to be non-null.
                        val search = catalogController!!.state().search() as FurnitureSearch?
                        if (collection != null) {
                            val id = collection!!.id()
                            DataLayer.furnitures().getByCollection(catalog!!,
                                    id, catalogController!!.parametricInformation(), search, query, FurnitureData.Rooms.EXCLUDE_ROOMS)
                                    .cast(CategoryChild::class.java)
                        } else {
                            DataLayer.categories().childrenOf(category, catalog!!).map { it.id() }.toList().flatMapPublisher { ids ->
                                FurnitureSearchMapper(this@CatalogCategoryChildFragment, search!!, query).apply(ids) as Flowable<CategoryChild>
                            }
                        }
                    }
                    else -> furnituresOfCategory(query)
                }
                // Children are only collected here and reach the adapter on completion. A failing
                // stream therefore leaves the previous items shown and only hides the overlay.
                val children = ArrayList<CategoryChild>()
                // Ensures that this subscription calls setItems only once.
                var loaded = false
                stateTracker.execute(ChildrenKey.DATA) {
                    data.subscribe({ child ->
                        children.add(child)
                    }, {
                        loadingView.scheduleHide()
                    }, {
                        if (!loaded) {
                            loaded = true
                            mAdapter.setItems(children)
                        }
                        loadingView.scheduleHide()
                    })
                }
            }
            // Checked independently of the reload above: a BOOKMARKS target makes the adapter
            // reload even when no new data is fetched.
            if (BaseActivity.refreshRequired(RefreshTarget.BOOKMARKS, false, *refreshables)) {
                mAdapter.reload()
            }
        }
    }
}
