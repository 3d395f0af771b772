/*
 * Shows one catalog item's categories as a grid: the item arrives in the arguments under
 * "CATALOG_ITEM_KEY" and a CatalogController is looked up in onAttach. onCreate picks the
 * adapter's cell, header and photo styles, and onCreateView builds the recycler with a column
 * count taken from the controller's mode and the item's display mode. refresh with targets picks a
 * category list from DataCache and hands it to a CategoriesLoadTask through stateTracker, but only
 * while the adapter is empty. The scroll position moves through the catalog item: onDestroyView
 * saves it there, and the next refresh() restores it once and then clears it. The controller is
 * usable only between onAttach and onDetach.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.listeners.CategoryObserver
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Section
import com.talrerel.osmose.android.showcase.ModeResolver as Showcases
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import ui.recycler.BaseItemAdapter
import ui.recycler.PositionRestorer
import ui.recycler.RecyclerBuilder
import ui.recycler.RecyclerScrollSaveTask
import app.ui.showcase.AlphaFadeController
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import app.analytics2.RefreshTarget
import app.base.shared.model.logic.errors.ErrorEvent
import app.catalog.multi.RecyclerViewProvider
import core.datalayer.DataCache
import core.datalayer.cached.CategoryStore as CategoryData
import app.core.model.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Category

import java.io.IOException
import java.util.Collections

/**
 * Acts as the adapter's category observer, so taps come to onCategorySelected, and as its refresh
 * listener, registered in onCreate.
 */
class CatalogCategoryGridFragment : BaseFragment<CatalogCategoryGridFragment.CategoryViewHolder>(), CategoryObserver,
    BaseItemAdapter.RefreshListener {

    /**
     * Read from the arguments in onCreate; most methods dereference it with !!, so they require
     * onCreate to have found the parcelable. Its scrollPosition field also carries the saved
     * scroll offset between view lifecycles.
     */
    private var catalogItem: CatalogItem? = null

    /**
     * Assigned in onAttach and set back to null in onDetach; every !! use assumes a call between
     * those two.
     */
    private var controller4: CatalogController? = null
    /**
     * Cleared each time refresh starts a category load; onStart reports a load error while it is
     * true.
     */
    private var reloadPending = false

    /**
     * Passes the current catalog item and the tapped category to the controller, which handles the
     * navigation.
     */
    override fun onCategorySelected(category: Category, position: Int) {
        controller4!!.showCategory(catalogItem!!, category)
    }

    /**
     * Reports a displayed error whose message is the generic error string, a space and the item's
     * category.
     */
    @SuppressLint("InflateParams")
    private fun showLoadError() =
        ErrorEvent.Report(
            ErrorEvent.Severity.DISPLAYED,
            RuntimeException(getString(R.string.error_generic) + " " + catalogItem!!.category)
        ).handle()

    /**
     * Runs only when the adapter has no items, so refreshing a filled grid loads nothing. The
     * section is checked first: MAIN_CATEGORIES always lists the main categories. Otherwise a null
     * category lists the catalog's categories and any other value lists its subcategories.
     * Example: SPRINGBOARD, section CATEGORIES, category null gives catalogCategories(catalog),
     * and catalog must then be non-null.
     */
    override fun refresh(vararg refreshables: RefreshTarget) {
        runWithViewContent {
            if (categoryAdapter!!.isEmpty) {
                loadingView.requestShowWhenReady(categoryAdapter!!)
                reloadPending = false

                val containsOnlyCategories =
                    catalogItem!!.category == null
                // without a parent category the whole catalog is listed
                val screenModel =
                    when (catalogItem!!.displayMode) {
                        // The SPRINGBOARD branch and the final else branch choose the same lists,
                        // and neither expands them.
                        DisplayMode.SPRINGBOARD ->
                            when {
                                catalogItem!!.section == Section.MAIN_CATEGORIES ->
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).mainCategories()
                                containsOnlyCategories -> {
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).catalogCategories(
                                        catalogItem!!.catalog!!
                                    )
                                }
                                else -> {
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).subcategories(
                                        catalogItem!!.category!!
                                    )
                                }
                            }

                        // Same three cases, but each chosen list is passed through the store's
                        // expand before loading.
                        DisplayMode.WITH_CATEGORIES_AND_PROJECT -> {
                            when {
                                catalogItem!!.section == Section.MAIN_CATEGORIES ->
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).run {
                                        expand(mainCategories())
                                    }
                                containsOnlyCategories -> {
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).let {
                                        it.expand(
                                            it.catalogCategories(catalogItem!!.catalog!!)
                                        )
                                    }
                                }
                                else -> {
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).let {
                                        it.expand(
                                            it.subcategories(catalogItem!!.category!!)
                                        )
                                    }
                                }
                            }
                        }

                        else -> {
                            when {
                                catalogItem!!.section == Section.MAIN_CATEGORIES ->
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).mainCategories()
                                containsOnlyCategories -> {
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).catalogCategories(
                                        catalogItem!!.catalog!!
                                    )
                                }
                                else -> {
                                    (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryData).subcategories(
                                        catalogItem!!.category!!
                                    )
                                }
                            }
                        }
                    }
                // Keyed by LoadingKey.CATEGORIES; each load gets a new empty ArrayList and HashSet
                // together with the chosen list.
                stateTracker.execute(
                    LoadingKey.CATEGORIES,
                    CategoriesLoadTask(this@CatalogCategoryGridFragment, this, screenModel, ArrayList(), HashSet())
                )
            }
        }
    }

    /**
     * The lateinit views can be used only after onCreate2 has bound them from the root view.
     */
    class CategoryViewHolder(root: View) : ScreenBase(root) {
        lateinit var recycler: RecyclerView

        lateinit var loadingView: AlphaFadeController

        override fun onCreate2(savedInstanceState: Bundle?) {
            recycler = findView(R.id.recycler) as RecyclerView
            val loadingViewContent = resources.getString(R.string.loading)
            // The loading overlay wraps item_loading_layout, and its text view shows the loading
            // string read just above.
            loadingView = AlphaFadeController(root.findViewById(R.id.item_loading_layout)).apply {
                (view.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingViewContent
            }
        }
    }

    /**
     * Built in onCreate, so the !! uses in the view code assume onCreate has already run.
     */
    internal var categoryAdapter: CategoryAdapter? = null

    override fun createViewHolder(root: View): CategoryViewHolder = CategoryViewHolder(root)

    /**
     * The saved position is read and then nulled on the item, so only the first refresh after a
     * restore jumps to it. The restore task is queued before the bind task.
     */
    override fun refresh() = runWithViewContent {
        val item = catalogItem
        val adapter = categoryAdapter!!
        val recyclerView = recycler
        // the saved scroll position is restored only once
        var position: Int? = null
        if (item != null) {
            position = item.scrollPosition
            item.scrollPosition = null
        }
        val recyclerProvider = RecyclerViewProvider(recyclerView)
        if (position != null) {
            runWithViewContent(
                PositionRestorer(position, this@CatalogCategoryGridFragment, adapter, recyclerProvider)
            )
        }
        runWithViewContent(RecyclerBindTask(recyclerView))
    }

    /**
     * Shows the category showcase only for the CATEGORIES section, outside HOME mode, and when
     * Showcases.shouldShow allows that key.
     */
    override fun onFragmentReady() {
        if (catalogItem!!.section == Section.CATEGORIES &&
            controller4!!.mode() != CatalogController.CatalogMode.HOME && Showcases.shouldShow(
                requireContext(),
                "CATALOG_SCREEN_CATEGORY_ID"
            )
        ) {
            controllerProvider!!.displayShowcase("CATALOG_SCREEN_CATEGORY_ID")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? turns both a null result and a controller of another type into null, and the elvis
        // operator then throws ClassCastException with the activity's class name.
        controller4 = controllerProvider!!.getController(targetedController!!) as? CatalogController ?: throw ClassCastException(
            "${requireActivity().localClassName} must implement CatalogController"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Filled once from the "randomcategories" asset folder for all instances. On IOException
        // the error is reported silently and the empty list is still stored, so later instances do
        // not try again. This runs before super.onCreate.
        if (randomCategories == null) {
            val categories = ArrayList<String>()
            try {
                Collections.addAll(
                    categories,
                    *requireContext().assets.list("randomcategories")!!
                )
            } catch (e: IOException) {
                ErrorEvent(ErrorEvent.ErrorLevel.SILENT, e, null).report()
            }
            randomCategories = categories
        }
        super.onCreate(savedInstanceState)
        // With no arguments catalogItem stays null, and the !! on the next statement throws, so
        // the fragment must be created with arguments.
        if (arguments != null) {
            catalogItem = requireArguments().getParcelable("CATALOG_ITEM_KEY")
        }

        // A catalog on the item lets ScreenHelpers pick the photo style from the catalog and
        // category; otherwise the style is PARENT_POLICY.
        val photoStyle = if (catalogItem!!.catalog != null) {
            ScreenHelpers.categoryPhotoStyle(
                catalogItem!!.catalog!!,
                catalogItem!!.category
            )
        } else {
            PhotoStyle.PARENT_POLICY
        }

        // One resource flag switches both the header (WITH_PHOTO or SIMPLE) and the springboard
        // cells (TINY_SIDE_PHOTO or TINY_PHOTO).
        val useWithPhoto = resources.getBoolean(R.bool.use_alternative_springboard)
        val headerStyle =
            if (useWithPhoto) CategoryAdapter.HeaderStyle.WITH_PHOTO else CategoryAdapter.HeaderStyle.SIMPLE
        val cellStyle: CategoryAdapter.CellStyle
        if (catalogItem!!.displayMode === DisplayMode.SPRINGBOARD) {
            cellStyle =
                if (useWithPhoto) CategoryAdapter.CellStyle.TINY_SIDE_PHOTO else CategoryAdapter.CellStyle.TINY_PHOTO
        } else {
            // Outside springboard mode the controller decides: VISUALIZATION gives SMALL cells,
            // and every other mode gives BASIC.
            val catalogMode =
                controller4!!.mode()
            cellStyle = if (catalogMode === CatalogController.CatalogMode.VISUALIZATION) {
                CategoryAdapter.CellStyle.SMALL
            } else {
                CategoryAdapter.CellStyle.BASIC
            }
        }
        // The adapter shares the companion's random category list, and the fragment registers as
        // its listener so refresh calls reach it.
        categoryAdapter = CategoryAdapter(this, cellStyle, headerStyle, photoStyle, randomCategories!!)
        categoryAdapter!!.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_categories, container, false
        )
        // Binds the view holder to the new root first, so the runWithViewContent block below can
        // reach recycler and the holder's other views.
        bindViewContainer(root, savedInstanceState)
        runWithViewContent {
            // The empty view says there is no catalog for MAIN_CATEGORIES and no category content
            // for any other section.
            val emptyMessage = root.findViewById<TextView>(android.R.id.empty).apply {
                setText(
                    this@CatalogCategoryGridFragment.getString(
                        if (catalogItem!!.section === Section.MAIN_CATEGORIES) R.string.no_catalog else R.string.no_category_content
                    )
                )
            }

            val recyclerView = recycler
            val adapter = categoryAdapter!!
            val builder = RecyclerBuilder()
            builder.recyclerView = recyclerView
            builder.adapter = adapter
            builder.layoutManager = GridLayoutManager(recyclerView.context, 1, 1, false)
            val isSpringBoard = catalogItem!!.displayMode === DisplayMode.SPRINGBOARD
            // forceFullscreen overrides the controller's mode. Example: HOME with forceFullscreen
            // set reads FULLSCREEN columns, springboard_fullscreen for a springboard and
            // category_recyclers_columns otherwise.
            val catalogMode = controller4!!.mode().let {
                if (controller4!!.settings().forceFullscreen) CatalogController.CatalogMode.FULLSCREEN else it
            }
            builder.withSpanCount(
                this@CatalogCategoryGridFragment.resources.getInteger(
                    when (catalogMode) {
                        CatalogController.CatalogMode.FULLSCREEN ->
                            if (isSpringBoard)
                                R.integer.category_recyclers_springboard_fullscreen_columns
                            else
                                R.integer.category_recyclers_columns

                        CatalogController.CatalogMode.HOME ->
                            if (isSpringBoard)
                                R.integer.category_recyclers_springboard_inhome_columns
                            else
                                R.integer.category_recyclers_inhome_columns

                        CatalogController.CatalogMode.VISUALIZATION ->
                            if (isSpringBoard)
                                R.integer.category_recyclers_springboard_visualization_columns
                            else
                                R.integer.category_recyclers_visualization_columns

                        CatalogController.CatalogMode.ACCESSORIES ->
                            if (isSpringBoard)
                                R.integer.category_recyclers_springboard_indrawer_columns
                            else
                                R.integer.category_recyclers_indrawer_columns

                        else ->
                            if (isSpringBoard)
                                R.integer.category_recyclers_springboard_fullscreen_columns
                            else
                                R.integer.category_recyclers_columns
                    }
                )
            )
            // The item margin dimension is read as a pixel offset and applied as spacing between
            // cells.
            builder.addSpacing(
                resources
                    .getDimensionPixelOffset(R.dimen.category_recyclers_itemsmargin)
            )
            builder.withDataListener(
                this@CatalogCategoryGridFragment
            )
            // Both header layouts, simple and with photo, are registered, so either header style
            // set in onCreate is covered.
            builder.addBigSpanTypes(
                R.layout.item_category_header, R.layout.item_category_header_withphoto
            )
            builder.withEmptyView(emptyMessage)
            addRecycler(
                builder
            )
            recycler.setHasFixedSize(true)
            // An instant alpha-out animation hides the recycler as soon as it is set up.
            ViewAnimator(
                recycler, AnimationType.ALPHA_OUT, null
            ).apply {
                setSpeed(AnimationSpeed.INSTANT)
                start()
            }
        }
        return root
    }

    /**
     * The scroll position is saved into the catalog item before super destroys the view, and
     * refresh() reads it back when a new view is built.
     */
    override fun onDestroyView() {
        runWithViewContent {
            val item = catalogItem
            val recyclerView = recycler
            if (item != null) {
                runWithViewContent(
                    RecyclerScrollSaveTask(
                        FragmentRecyclerProvider(this@CatalogCategoryGridFragment, recyclerView),
                        ScrollPositionSaver(item)
                    )
                )
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // Dropping the controller here means a call that needs it after detach fails on !!.
        controller4 = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // A load error is shown at each start while a reload is still marked pending.
        if (reloadPending) {
            showLoadError()
        }
    }

    /**
     * Key under which stateTracker runs the category load.
     */
    enum class LoadingKey {
        CATEGORIES
    }

    companion object {
        /**
         * Shared by all instances in the process and filled by the first onCreate that finds it
         * null.
         */
        private var randomCategories: MutableList<String>? = null
    }
}
