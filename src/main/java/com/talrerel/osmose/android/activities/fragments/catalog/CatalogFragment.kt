/*
 * Shows a catalog screen that works through a CatalogController fetched in onAttach, and listens
 * to it for item changes, search state, help requests and view events. The arguments carry one
 * starting CatalogItem, a reload flag and extra bottom padding. onAttach seeds the controller's
 * item loader with that item, unless a reload was asked for and the loader already starts with it,
 * then attaches the controller to the child container. Each item change updates the background
 * child fragment, the search panel and the toolbar behavior, and getTitle derives titles from the
 * item's display mode. The inner view holder owns the bottom buttons and a search adapter whose
 * fields come from a shared cache keyed by the current item's catalog. Code using controller!!
 * must run between onAttach, which sets it, and onDetach, which clears it.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.base.ToolbarBehavior
import com.talrerel.osmose.android.interfaces.controllers.CatalogItemListener
import com.talrerel.osmose.android.interfaces.controllers.CatalogSearchListener
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.ControllerBase
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogHelpListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogViewListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.TabHost
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import com.talrerel.osmose.android.utils.Transition
import com.talrerel.osmose.android.utils.catalogTitle
import com.talrerel.osmose.android.utils.categoryTitle
import app.ui.showcase.ScreenBase
import app.ui.showcase.ShowcaseLauncher
import core.datalayer.DataCache
import com.talrerel.osmose.core.data.search.CatalogSearchFieldsLoader
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import java.util.concurrent.ExecutionException
import app.catalog.multi.AlwaysFalseProvider
import app.catalog.multi.BackNavigationHandler
import app.catalog.multi.CatalogItemClickHandler
import app.catalog.multi.CatalogToolbarUpdater

class CatalogFragment : BaseFragment<CatalogFragment.BottomButtonsHolder>(), CatalogItemListener<CatalogItem>, CatalogSearchListener, CatalogHelpListener, CatalogViewListener {
    /**
     * First argument item, and a fallback for currentItem; newInstance always stores exactly one
     * item, so this is that item, and an empty list would throw here.
     */
    private val firstItem: CatalogItem by lazy { items[0] }
    /**
     * Read lazily from the arguments; the !! throws if the fragment was built without the
     * CATALOG_ITEM_KEY list.
     */
    internal val items: ArrayList<CatalogItem> by lazy {
        requireArguments().getParcelableArrayList<CatalogItem>("CATALOG_ITEM_KEY")!!
    }
    /**
     * Set in onAttach and nulled in onDetach.
     */
    internal var controller: CatalogController? = null
    private var catalogView: TabHost? = null
    /**
     * URL of the category photo last chosen as background; saved in onSaveInstanceState, restored
     * in onCreate, and reset to null when the category has no photo.
     */
    private var catalogBackground: String? = null
    /**
     * Ends up true only when the arguments ask for a reload and the controller's loader already
     * begins with firstItem.
     */
    private var reloadState: Boolean = false

    /**
     * Handed to the search adapter in onCreate2 as its first reset callback.
     */
    private fun resetSearch() {
        runWithViewContent(SearchResetter(this))
    }

    /**
     * Falls back to firstItem when there is no controller, the state has no item loader, or the
     * loader has no current item.
     */
    private val currentItem: CatalogItem get() = controller?.state()?.itemLoader?.currentItem() ?: firstItem

    /**
     * summary only matters for DATASHEET items without a label: it yields an empty string instead
     * of the furniture name.
     */
    fun getTitle(catalogItem: CatalogItem, summary: Boolean = false): String {
        val item: CatalogItem = catalogItem
        val category = item.category
        return when (item.displayMode) {
            CatalogItem.DisplayMode.ALL_CHILDREN -> ScreenHelpers.getFragmentString(this, R.string.all)
            CatalogItem.DisplayMode.BOOKMARKS -> ScreenHelpers.getFragmentString(this, R.string.favorite)
            CatalogItem.DisplayMode.CATALOGS, CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT, CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH -> ScreenHelpers.getFragmentString(this, R.string.catalogs)
            CatalogItem.DisplayMode.COLLECTION -> {
                val collection = item.collection
                // A named collection gives its shortened name; otherwise the catalog title is
                // used, and the catalog!! throws when the item has neither.
                if (collection != null && !collection.name().isNullOrEmpty()) shortName(requireContext(), collection.name())
                else catalogTitle(requireContext(), item.catalog!!)
            }
            CatalogItem.DisplayMode.CONTACT_FORM -> {
                category?.name ?: ScreenHelpers.getFragmentString(this, R.string.back)
            }
            CatalogItem.DisplayMode.DIRECT_CHILDREN, CatalogItem.DisplayMode.SPRINGBOARD, CatalogItem.DisplayMode.WITH_CATEGORIES_AND_PROJECT -> {
                // The main-categories section wins over any category the item carries.
                if (item.section === CatalogItem.Section.MAIN_CATEGORIES) {
                    getString(R.string.catalogs)
                } else if (category != null) {
                    categoryTitle(requireContext(), category)
                } else {
                    catalogTitle(requireContext(), item.catalog!!)
                }
            }
            // An item label overrides everything; without one, "..." stands in until a
            // configuration exists.
            CatalogItem.DisplayMode.DATASHEET -> item.label ?: if (summary) {
                ""
            } else {
                val configuration = item.configuration
                if (configuration == null) {
                    "..."
                } else
                    shortName(requireContext(), configuration.furniture().name())
            }
            CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS, CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> getString(R.string.dimensions).trim()
            CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT, CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> getString(R.string.doors_count)
            CatalogItem.DisplayMode.SEARCH_RESULTS -> getString(R.string.search)
        }
    }

    // Cuts a name at its first space, or at the maximum short name length
    private fun shortName(context: Context, name: String?): String {
        if (name.isNullOrEmpty()) {
            return ""
        }
        val maxLength = context.resources.getInteger(R.integer.short_name_max_length)
        // Names up to the configured maximum come back whole.
        if (name.length <= maxLength) {
            return name
        }
        val firstSpace = name.indexOf(" ")
        // With a maximum of 10, "Oak wardrobe large" has its first space at index 3 and gives
        // "Oak"; "Wardrobes-extra large" has its first space at index 15, past 10, so it is cut to
        // "Wardrobes-"; a leading space (index 0) also takes the plain cut.
        return if (firstSpace < 1 || firstSpace > maxLength) {
            name.substring(0, Math.min(maxLength, name.length))
        } else {
            name.substring(0, firstSpace)
        }
    }

    /**
     * Does nothing without a controller or item loader. The background is only touched when the
     * company displays catalog backgrounds, preferring the category photo, then the company
     * background, then the default drawable.
     */
    override fun onItemChanged(newItem: CatalogItem, via: Transition) {
        val controller = controller ?: return
        val itemLoader = controller.state().itemLoader ?: return

        val company = newItem.company
        if (company != null && company.isDisplayCatalogBackground) {
            val category = newItem.category
            // A category id of -1 is treated as having no photo.
            val photo = if (category != null && category.id() != -1L) category.photo() else null
            val photoUrl = if (photo != null) photo.asDocument().asUrl() else null
            catalogBackground = photoUrl
            if (photoUrl != null) {
                CatalogFragmentBackground.show(childFragmentManager, catalogBackground, via)
            } else {
                val companyBg = company.catalogBackground
                if (companyBg?.url() != null) {
                    CatalogFragmentBackground.show(childFragmentManager, companyBg.asDocument().asUrl(), via)
                } else {
                    // The default background is found by the same tag it is added or replaced
                    // under below.
                    val current = childFragmentManager.findFragmentByTag("CatalogFragmentBackgroundTag") as CatalogFragmentBackground?
                    if (current != null) {
                        // Replaced only when the current fragment shows another drawable. The new
                        // one flips the color: a current background color gives background_darker,
                        // and anything else gives background; a missing argument or key counts as
                        // background.
                        if (R.drawable.catalog_background != current.drawable()) {
                            val backP = current.arguments?.getInt("BACKGROUND_COLOR_KEY", R.color.background) ?: R.color.background
                            val updated = if (backP == R.color.background) CatalogFragmentBackground.newInstance(R.drawable.catalog_background, R.color.background_darker)
                            else CatalogFragmentBackground.newInstance(R.drawable.catalog_background, R.color.background)

                            // commitNow applies the swap at once, inside this callback, rather
                            // than later.
                            val transaction = childFragmentManager.beginTransaction()
                            CatalogFragmentBackground.withTransition(via, transaction)
                                    .replace(R.id.fragment_catalog_background_container, updated, "CatalogFragmentBackgroundTag")
                                    .commitNow()
                        }

                    } else {
                        // First default background: nothing is tagged yet, so it is added rather
                        // than replaced.
                        val catalogFragmentBackground = CatalogFragmentBackground
                                .newInstance(R.drawable.catalog_background, R.color.background)
                        val transaction = childFragmentManager.beginTransaction()
                        CatalogFragmentBackground.withTransition(via, transaction)
                                .add(R.id.fragment_catalog_background_container, catalogFragmentBackground, "CatalogFragmentBackgroundTag")
                                .commitNow()
                    }
                }
            }
        }

        // Search shows only for SEARCH_RESULTS items, and hiding it also closes the SEARCH panel
        // and the keyboard.
        setSearchVisible(newItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS)

        // In fullscreen mode, once the loader is loaded and the item is not a datasheet, the
        // toolbar gets DRAWER; every other active case gets BACK.
        if (controller.isActive) {
            var behavior: ToolbarBehavior? = null
            if (controller.mode() === CatalogController.CatalogMode.FULLSCREEN && itemLoader.isLoaded && newItem.displayMode != CatalogItem.DisplayMode.DATASHEET) {
                behavior = ToolbarBehavior.DRAWER
            }
            applyBehavior(behavior ?: ToolbarBehavior.BACK)
        }
    }

    /** Whether the title is the search's, which the current item's title replaces when the search closes. */
    private var searchTitled = false

    /**
     * The spanned title is rebuilt when a search opens, and once more when it closes, because
     * searchTitled is still true then. Otherwise only the catalog view's summary title is
     * refreshed.
     */
    override fun onSearchStateChanged(isSearching: Boolean) {
        if (isSearching || searchTitled) {
            searchTitled = isSearching
            val itm: CatalogItem? = currentItem
            val builder = SpannableStringBuilder()
            val handler = CatalogItemClickHandler(this)
            if (itm != null) {
                builder.append(handler(itm))
            }
            applyTitle(builder)
        }
        catalogView?.title = getTitle(currentItem, true)
    }

    /**
     * Uses the same call as isBackVisible, so the two always agree; the result is cast to Boolean.
     */
    override fun canGoBack(): Boolean {
        return runIfViewAvailable(AlwaysFalseProvider, BackNavigationHandler(this)) as Boolean
    }

    /** The back key walks the catalog's history while the catalog shows. */
    override fun onBackPressed(): Boolean = view?.isShown == true && canGoBack()

    /**
     * Toolbar refresh runs through the view content helper like the other view updates.
     */
    override fun onCurrentItemUpdated(currentItem: CatalogItem) {
        runWithViewContent(CatalogToolbarUpdater(this, currentItem))
    }

    override fun openSearch() {
        setSearchVisible(true)
    }

    /**
     * Exposes the flag settled in onAttach.
     */
    override fun isStateReloaded(): Boolean {
        return reloadState
    }

    /**
     * The search adapter is built on the same root view as its holder.
     */
    override fun createViewHolder(root: View): BottomButtonsHolder {
        return BottomButtonsHolder(root, FurnitureSearchAdapter(root))
    }

    /**
     * Only the background URL is restored here; everything else comes from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            catalogBackground = savedInstanceState.getString("CATALOG_BACKGROUND_KEY")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // controllerProvider!! and targetedController!! throw if unset, and the cast throws if the
        // controller is not a CatalogController.
        controller = controllerProvider!!.getController(targetedController!!) as CatalogController
        if (controller == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement CatalogController")
        }
        catalogView = controller!!.catalogView()
        // Registration starts the listener callbacks; it is undone in onStop when removing and
        // again in onDetach.
        controller!!.register(this)
        val arguments = arguments
        if (arguments != null) {
            reloadState = arguments.getBoolean("RELOAD_STATE_KEY", false)
            // If the loader's first item differs from firstItem, or the loader is empty, the
            // reload is dropped and the loader is reseeded below.
            if (reloadState) {
                val item = controller!!.state().itemLoader?.items?.firstOrNull()
                if (item != firstItem) {
                    reloadState = false
                }
            }
            // Replaces the loader's list contents in place with this fragment's items.
            if (!reloadState) controller!!.state().itemLoader?.items?.run { clear(); addAll(items) }
            // Runs after seeding, so the controller attaches with the loader already filled.
            controller!!.attachTo(R.id.fragment_catalog_container, openingMode, childFragmentManager)
        } else {
            reloadState = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_catalog, container, false)
        bindViewContainer(root, savedInstanceState)
        // Add some extra padding
        val homeCatalogPadding = requireArguments().getInt("HOME_CATALOG_PADDING_KEY", 0)
        // Only the bottom padding grows; a missing key adds 0.
        val content = root.findViewById<View>(R.id.fragment_catalog_container)
        content.setPadding(
                content.paddingLeft,
                content.paddingTop,
                content.paddingRight,
                content.paddingBottom + homeCatalogPadding)
        // In visualization mode the root is either full width or the fixed visualization width.
        if (controller!!.mode() === CatalogController.CatalogMode.VISUALIZATION) {
            root.layoutParams.width = if (controller!!.state().fullWidth) ViewGroup.LayoutParams.MATCH_PARENT
            else resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
        }
        runWithViewContent {
            // The plain background is used only when the resource flag is set and the first item
            // is in replacement mode; every other case is darker.
            root.setBackgroundResource(
                    if (resources.getBoolean(R.bool.configurator_catalog_replacement_clear_background) &&
                            firstItem.displayMode == CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT) {
                        R.color.background
                    } else {
                        R.color.background_darker
                    })
            getButtonView(BottomButton.BACK).setOnClickListener(BackClickListener(this@CatalogFragment))
        }
        return root
    }

    override fun onStop() {
        // A removed catalog is no longer told of the items: once stopped, its child fragments
        // can't change, though it stays attached while its exit animation runs.
        if (isRemoving) controller?.unregister(this)
        super.onStop()
    }

    /**
     * The !! throws if onAttach never set a controller. Clearing both references leaves no link to
     * the controller or its view after detach.
     */
    override fun onDetach() {
        controller!!.unregister(this)
        controller = null
        catalogView = null
        super.onDetach()
    }

    /**
     * Only the background URL needs saving; the items stay in the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("CATALOG_BACKGROUND_KEY", catalogBackground)
        super.onSaveInstanceState(outState)
    }

    /**
     * Same computation as canGoBack.
     */
    override val isBackVisible: Boolean get() = runIfViewAvailable(AlwaysFalseProvider, BackNavigationHandler(this)) as Boolean

    /**
     * Hides only the search view; unlike setSearchVisible(false), it leaves the controller's
     * SEARCH panel and the keyboard alone.
     */
    override fun clearSearch() {
        runWithViewContent { search.setSearchVisible(false) }
    }

    /**
     * When showing, the SEARCH panel is passed to setPanelVisible with false; when hiding, it is
     * closed through hidePanel. The keyboard is hidden in both cases, and requireActivity throws
     * if the fragment is detached.
     */
    fun setSearchVisible(visible: Boolean) {
        runWithViewContent {
            search.animateVisibility(visible, AnimationSpeed.ANIMATE)
            if (visible) {
                controller!!.setPanelVisible(CatalogController.Panel.SEARCH, false)
            } else {
                controller!!.hidePanel(CatalogController.Panel.SEARCH)
            }
        }
        BackgroundStyler.hideKeyboard(requireActivity().currentFocus)
    }

    override fun onHelpRequested(key: Any): Boolean {
        // Only two keys launch a showcase, and each key is passed on as its own mode.
        val mode = when (key) {
            "CATALOG_SCREEN_CATEGORY_ID" -> {
                "CATALOG_SCREEN_CATEGORY_ID"
            }
            "CATALOG_SCREEN_FURNITURES_ID" -> {
                "CATALOG_SCREEN_FURNITURES_ID"
            }
            else -> null
        }
        // Other keys go to the base class, but this method returns false whatever that call does.
        return if (mode != null) {
            // The launcher is built and invoked at once; the help string is picked by the mode.
            ShowcaseLauncher(
                    requireActivity(),
                    null,
                    R.layout.showcase_catalog_common,
                    if ("CATALOG_SCREEN_CATEGORY_ID" == mode) R.string.sentence_help_catalog
                    else R.string.sentence_help_category,
                    mode
            )()
            true
        } else {
            super.onHelpRequested(key)
            false
        }
    }

    companion object {
        /**
         * The opening mode is DRAWER when the target controller sits in a drawer. The single item
         * is wrapped in a list, because items reads a list.
         */
        @JvmStatic
        fun newInstance(
                homeCatalogPadding: Int,
                targetController: Controller.ControllerKey,
                reloadState: Boolean,
                itemsToDisplay: CatalogItem): CatalogFragment {
            val fragment = CatalogFragment()
            val arguments = Bundle()
            BaseFragment.putOpeningArgs(
                    arguments,
                    if (targetController.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                    targetController)
            arguments.putBoolean("RELOAD_STATE_KEY", reloadState)
            arguments.putInt("HOME_CATALOG_PADDING_KEY", homeCatalogPadding)
            val catalogss = ArrayList<CatalogItem>()
            catalogss.add(itemsToDisplay)
            arguments.putParcelableArrayList("CATALOG_ITEM_KEY", catalogss)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Every field list is derived from allFields, which is recomputed on each access from the
     * current item's catalog.
     */
    inner class FurnitureSearchAdapter(root: View) : ControllerBase.SearchProvider<FurnitureField>(root) {
        override val simpleFields: List<FurnitureField>
            get() = allFields.simpleFields()

        override val advancedFields: List<FurnitureField>
            get() = allFields.advancedFields()

        override fun hasAdvancedSearch(): Boolean {
            return allFields.hasAdvancedSearch()
        }

        override fun isSearchEnabled(): Boolean {
            return true
        }

        /**
         * An item without a catalog yields an empty field set. Otherwise the shared cache is read
         * by catalog id, with a CatalogSearchFieldsLoader for that catalog; an ExecutionException
         * is rethrown naming the catalog id. DataCache.instance!! throws when no cache exists.
         */
        val allFields: FurnitureFields
            get() {
                val fieldsStore = DataCache.instance!!.searchFieldsStore()
                val catalog = currentItem.catalog
                        ?: return FurnitureFields(emptyList())
                return try {
                    fieldsStore.cache.get(catalog.id(), CatalogSearchFieldsLoader(fieldsStore, catalog))
                } catch (e: ExecutionException) {
                    throw IllegalArgumentException("Could not find search fields for catalog " + catalog.id(), e)
                }
            }

        /**
         * Throws when there is no catalog, unlike allFields, which returns an empty set.
         * Non-predefined fields get an empty hint.
         */
        fun fieldHint(field: FurnitureField): String {
            val catalog = currentItem.catalog
                    ?: throw IllegalArgumentException("Could not generate hints : no catalog found")
            val predefined = field.predefined ?: return ""
            // Mapping relies on SearchField's declaration order, so reordering that enum changes
            // the hints; ordinals 1 to 3 take the catalog's own dimension names.
            return when ((predefined as SearchField).ordinal) {
                0 -> ScreenHelpers.getScreenString(this, R.string.collection)
                1 -> catalog.xDimensionName()
                2 -> catalog.yDimensionName()
                3 -> catalog.zDimensionName()
                4 -> ScreenHelpers.getScreenString(this, R.string.name)
                5 -> ScreenHelpers.getScreenString(this, R.string.provider)
                6 -> ScreenHelpers.getScreenString(this, R.string.reference)
                7 -> ScreenHelpers.getScreenString(this, R.string.search)
                else -> throw IllegalArgumentException("Unknown search field : " + (field.predefined as SearchField))
            }
        }

        /**
         * Title and subtitle come from the same searchName call, with false and true.
         */
        override fun getFieldTitle(context: Context, item: FurnitureField): String {
            return item.productSheetField.searchName(false)
        }

        override fun getFieldSubtitle(context: Context, item: FurnitureField): String {
            return item.productSheetField.searchName(true)
        }

        /**
         * Description and placeholder are both the field hint.
         */
        override fun getFieldDescription(context: Context, item: FurnitureField): String {
            return fieldHint(item)
        }

        override fun getFieldPlaceholder(context: Context, item: FurnitureField): String {
            return fieldHint(item)
        }

        /**
         * Simple fields take two span units, advanced ones one.
         */
        override fun getFieldSpan(item: FurnitureField, isSimple: Boolean): Int {
            return if (isSimple) 2 else 1
        }

        /**
         * Only advanced non-MINMAX fields get type 1; a simple field or an advanced MINMAX field
         * gets 2.
         */
        override fun getFieldType(item: FurnitureField, isSimple: Boolean): Int {
            return if (!isSimple && item.searchType != FieldSearchType.MINMAX) 1 else 2
        }

    }

    inner class BottomButtonsHolder(root: View, val search: FurnitureSearchAdapter) : ScreenBase(root) {
        /**
         * Lazy so the three button views are looked up on first use, once the root view exists.
         */
        private val bottomButtons = lazy {
            val bottomButtonViews = HashMap<BottomButton, View>()
            bottomButtonViews[BottomButton.BACK] = findView(R.id.fragment_catalog_back_button)
            bottomButtonViews[BottomButton.SEARCH] = findView(R.id.fragment_catalog_search_button)
            bottomButtonViews[BottomButton.SEE_ALL] = findView(R.id.fragment_catalog_all_button)
            return@lazy ControllerBase.BottomButtons(
                    findView(R.id.fragment_catalog_bottom_buttons), AnimationType.FROM_SIDE_VERTICAL, AnimationType.TO_THE_BOTTOM, bottomButtonViews)
        }

        fun getButtonView(buttonName: BottomButton): View {
            return buttons.viewOf(buttonName)
        }

        fun setButtonEnabled(buttonName: BottomButton, state: Boolean) {
            buttons.setEnabled(buttonName, state)
        }

        val buttons: ControllerBase.BottomButtons
            get() = bottomButtons.value

        /**
         * The layout counts as small in visualization mode, when opened in a drawer, or off
         * tablets.
         */
        override fun onCreate2(savedState: Bundle?) {
            val catalogController = controller!!
            val smallScreen = catalogController.mode() === CatalogController.CatalogMode.VISUALIZATION || openingMode === BaseFragment.OpeningMode.DRAWER || !isTablet
            val searchResults = firstItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS
            // search()!! throws when the controller state has no search.
            val currentSearch = controller!!.state().search()!!
            // The first callback resets through resetSearch. The second resets the FurnitureSearch
            // and the fields, but only while a controller is still attached, since it may run
            // after detach.
            search.bind(currentSearch, controller!!, smallScreen, searchResults, { this@CatalogFragment.resetSearch() }, {
                val activeController = this@CatalogFragment.controller
                if (activeController != null) {
                    (activeController.state().search()!! as FurnitureSearch).reset()
                    search.resetFields()
                }
            })
            search.onCreate(savedState)
            // The back button shows no text, and the search button shows text only in landscape.
            getButtonView(BottomButton.BACK).let { (it as Button).text = null }
            (getButtonView(BottomButton.SEE_ALL) as Button).text = resources.getString(R.string.view_all_products)
            if (isLandscape) {
                (getButtonView(BottomButton.SEARCH) as Button).text = resources.getString(R.string.search)
            } else {
                (getButtonView(BottomButton.SEARCH) as Button).text = null
            }
        }

        override fun onStart2() {
            search.onStart()
        }
    }

    /**
     * Keys of the holder's button map; each one must have a view registered there.
     */
    enum class BottomButton {
        BACK,
        SEARCH,
        SEE_ALL
    }
}
