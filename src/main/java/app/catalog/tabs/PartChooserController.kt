/*
 * Runs one tab of a part chooser in accessories, themes or shades mode, picked from the controller
 * key. The key for structures gets no mode and only a generic search loader. loadTarget stores a
 * target and its configuration, and resets categories when the target changes. It then calls
 * loadData, which looks up the chooser section once, fetches a page through the chooser state and
 * subscribes under the DATA key of stateTracker. Item clicks add or remove parts, then updateItems
 * and applySelection recompute the selection, title and follow-up action. The Listeners holder
 * tracks the active, view and item listeners, and saveState and restoreState move the data through
 * a Bundle.
 */
package app.catalog.tabs

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.common.collect.Sets
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.items.loaders.AccessoryLoader
import com.talrerel.osmose.android.adapters.items.loaders.SearchItem2
import com.talrerel.osmose.android.adapters.items.loaders.SearchLoader
import com.talrerel.osmose.android.adapters.items.loaders.ShadeLoader
import com.talrerel.osmose.android.adapters.items.loaders.ThemeLoader
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserController.ChooserAction
import com.talrerel.osmose.android.interfaces.controllers.ChooserController.ChooserData
import com.talrerel.osmose.android.interfaces.controllers.ChooserController.ChooserViewConfiguration
import com.talrerel.osmose.android.interfaces.controllers.ChooserItemListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserViewListener
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.DataController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.server.BasePart.PartType as ModelType
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Structure
import app.analytics2.AppController
import app.analytics2.Preferences
import core.datalayer.DataCache
import app.base.shared.model.logic.errors.ErrorEvent
import app.screenshot.ChooserConfiguration.ChooserCategory
import app.screenshot.ChooserConfiguration.ChooserCategoryEntry
import app.screenshot.ChooserConfiguration.ChooserOption
import app.screenshot.ChooserConfiguration.ChooserPage
import app.screenshot.ChooserConfiguration.ChooserSection
import app.screenshot.ChooserConfiguration.ChooserTarget
import app.screenshot.ChooserConfiguration.Mode as ChooserType
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal
import java.sql.SQLDataException
import java.util.Locale

/**
 * One instance serves one controller key, and most methods branch on the mode derived from it.
 */
open class PartChooserController(instanceKey: ControllerKey) :
    ControllerBase(instanceKey), ChooserController {
    /**
     * CHOOSER_STRUCTURES maps to null, which createItemLoader turns into a SearchLoader; any key
     * not listed throws while the object is built. For example CHOOSER_SHADES gives SHADES, which
     * later selects ShadeLoader, shadesPage and selectedShades.
     */
    private val chooserType = if (instanceKey === ControllerKey.CHOOSER_ACCESSORIES) {
        ChooserType.ACCESSORIES
    } else if (instanceKey === ControllerKey.CHOOSER_THEMES) {
        ChooserType.THEMES
    } else if (instanceKey === ControllerKey.CHOOSER_SHADES) {
        ChooserType.SHADES
    } else if (instanceKey === ControllerKey.CHOOSER_STRUCTURES) {
        null
    } else {
        throw IllegalArgumentException("Unsupported instance key : " + instanceKey.name)
    }

    /*
     * The hash of the last loaded target.
     */
    private var lastTargetHash = 0

    /*
     * The current chooser section.
     */
    private var section: ChooserSection? = null

    /*
     * Use the shade chooser as a default ?
     */
    private var useShadeChooserAsDefault = false

    /*
     * Open the shade chooser on first click ?
     */
    private var openShadeChooserOnFirstClick = false

    /*
     * The active and item listeners.
     */
    private val listeners = Listeners()

    /*
     * Is this the first opening of the chooser ?
     */
    private var firstOpen = true

    /*
     * The background color resource.
     */
    private var backgroundColorRes = R.color.background_darker

    /**
     * Each value names one kind of asynchronous work handed to stateTracker.execute: loadData
     * passes DATA and updateSearchCount passes SEARCH_COUNT.
     */
    enum class ChooserLoadType {
        DATA,  // key of the data loading
        SEARCH_COUNT// key of the search count loading
    }

    /**
     * Stores the first-open flag and reads two resource booleans before the base init, so
     * applySelection sees them on its first call.
     */
    override fun initialize(
        layout: Int,
        fragmentManager: FragmentManager,
        firstOpen: Boolean
    ) {
        // Cleared before the base init so that resumeLoading, onCategoryClick, updateActionStates
        // and the other guarded methods return early until initialized is true again.
        initialized = false
        this.firstOpen = firstOpen
        // Both flags are read again on every initialize call and are only consumed by the
        // accessories branch of applySelection.
        useShadeChooserAsDefault = getBoolean(R.bool.use_shade_chooser_as_default)
        openShadeChooserOnFirstClick = getBoolean(R.bool.open_shade_chooser_on_first_click)
        super.init(layout, BaseFragment.OpeningMode.NORMAL, fragmentManager)
    }

    /**
     * Drops every registered listener, then registers only the given one, so earlier panes stop
     * receiving callbacks from this controller.
     */
    override fun resetWithListener(listener: Any) {
        listeners.reset()
        // Loading stays off until resumeLoading sets it back to true.
        getData().isLoading = false
        addListener(listener)
    }

    /**
     * One object may implement several listener interfaces and fill several slots at once. The
     * active and view slots are replaced, while item listeners pile up in a set, where adding the
     * same one twice has no effect.
     */
    override fun addListener(listener: Any) {
        if (listener is ChooserListener) {
            listeners.activeListener = listener
        }
        if (listener is ChooserViewListener) {
            listeners.viewListener = listener
        }
        if (listener is ChooserItemListener) {
            listeners.itemListeners.add(listener)
        }
        super.addListener(listener)
    }

    /**
     * The data object is built by createChooserData, which wraps the chooser's shade search.
     */
    override fun createData() = createChooserData()

    /** The chooser that shows this controller's tab (its panel), while one does. */
    val chooserListener: ChooserListener? get() = listeners.activeListener

    /** Tells the chooser of the shown page again: its title, guidance and actions. */
    private fun updateUi() {
        // Action states are refreshed only when the loader has a current item; the two chooser
        // callbacks run even without one.
        getData().loader?.current()?.let { updateActionStates(it) }
        listeners.activeListener?.onSelectionChanged()
        listeners.activeListener?.onGuidanceChanged()
    }

    /**
     * Needs a non-null activity, because the shade search is built from it.
     */
    override fun createChooserData(): DataController.Data<SearchItem2, ChooserAction, Search<*>> {
        return ChooserData(AppController.state().chooser().shadeSearch(activity!!))
    }

    /**
     * The cast holds as long as the controller data was created by createData.
     */
    override fun getData(): ChooserData {
        return getControllerData() as ChooserData
    }

    /*
     * Creates the item loader.
     */
    override fun createItemLoader() {
        // A null mode means the structures key, which gets the generic SearchLoader. Each mode
        // builds its own loader with this controller passed twice and the shared loaderParams.
        if (chooserType == null) {
            getData().loader = SearchLoader(activity, this, this, loaderParams)
        } else when (chooserType) {
            ChooserType.ACCESSORIES -> getData().loader =
                AccessoryLoader(activity, this, this, loaderParams)
            ChooserType.SHADES -> getData().loader =
                ShadeLoader(activity, this, this, loaderParams)
            ChooserType.THEMES -> getData().loader =
                ThemeLoader(activity, this, this, loaderParams)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType.name)
        }
    }

    /**
     * Before initialize has finished, this does nothing. Otherwise it marks loading and either
     * reloads, when a refresh is pending, or only refreshes the listeners and the UI.
     */
    override fun resumeLoading() {
        if (!initialized) {
            return
        }
        getData().isLoading = true
        if (getData().refreshNeeded) {
            loadData()
        } else {
            refreshUi()
        }
    }

    /**
     * Only the flag changes; no request or subscription is touched here.
     */
    override fun stopLoading() {
        getData().isLoading = false
    }

    /**
     * Reads back what saveState wrote. Values that saveState skipped come back as null, and a
     * missing configuration id reads as -1. The method ends by forcing the next resumeLoading to
     * reload.
     */
    override fun restoreState(savedState: Bundle) {
        getData().configuration = null
        val configurationKey = savedState.getLong(
            keyOf("ChooserController_CONFIGURATION_KEY"),
            -1
        )
        try {
            // With no saved id the lookup runs with -1, and a null result leaves the configuration
            // cleared.
            val configuration: Configuration? = DataCache.instance.getConfigurations().find(configurationKey)
            if (configuration != null) {
                getData().configuration = configuration
            }
        } catch (e: SQLDataException) {
            // A database failure is only reported silently, and the restore goes on without a
            // configuration.
            ErrorEvent(ErrorEvent.ErrorLevel.SILENT, e, null).report()
        }
        getData()
            .surfaceToFill = savedState.getSerializable(keyOf("ChooserController_SURFACE_TO_FILL_KEY")) as BigDecimal?
        getData().guidance = savedState.getSerializable(keyOf("ChooserController_GUIDANCE_KEY")) as String?
        getData()
            .guidanceSection = savedState.getSerializable(keyOf("ChooserController_GUIDANCE_SECTION_KEY")) as String?
        val viewConfiguration = getData().viewConfiguration
        // saveState always writes this entry. Its four flags are copied onto the current view
        // configuration object rather than replacing that object.
        val savedViewConfiguration =
            savedState.getSerializable(keyOf("ChooserController_VIEW_CONFIGURATION_KEY")) as ChooserViewConfiguration
        viewConfiguration.isSearchResultsVisible = savedViewConfiguration.isSearchResultsVisible
        viewConfiguration.isSearchEnabled = savedViewConfiguration.isSearchEnabled
        viewConfiguration.isRotatable = savedViewConfiguration.isRotatable
        viewConfiguration.isOpacityActivable = savedViewConfiguration.isOpacityActivable
        getData().isLoading = false
        // Loading is off and a refresh is pending, so resumeLoading calls loadData instead of only
        // redrawing.
        getData().refreshNeeded = true
    }

    /**
     * Nullable values are written only when set, so restoreState falls back to -1 or null for
     * them. The view configuration is always written.
     */
    override fun saveState(outState: Bundle) {
        val data = getData()
        val configuration = data.configuration
        if (configuration != null) {
            // Only the instance id is saved; restoreState gets the configuration back from
            // DataCache.
            outState.putLong(
                keyOf("ChooserController_CONFIGURATION_KEY"),
                configuration.instanceId()
            )
        }
        val surfaceToFill = data.surfaceToFill
        if (surfaceToFill != null) {
            outState.putSerializable(
                keyOf("ChooserController_SURFACE_TO_FILL_KEY"),
                surfaceToFill
            )
        }
        val guidance = data.guidance
        if (guidance != null) {
            outState.putSerializable(keyOf("ChooserController_GUIDANCE_KEY"), guidance)
        }
        val guidanceSection = data.guidanceSection
        if (guidanceSection != null) {
            outState.putSerializable(
                keyOf("ChooserController_GUIDANCE_SECTION_KEY"),
                guidanceSection
            )
        }
        outState.putSerializable(
            keyOf("ChooserController_VIEW_CONFIGURATION_KEY"),
            data.viewConfiguration
        )
    }

    /**
     * Each slot is compared by equality and cleared if it matches, and the item set drops the
     * listener too, before the base class is told.
     */
    override fun removeListener(listener: Any) {
        if (listener == listeners.activeListener) {
            listeners.activeListener = null
        }
        if (listener == listeners.viewListener) {
            listeners.viewListener = null
        }
        listeners.itemListeners.remove(listener)
        super.removeListener(listener)
    }

    /**
     * Removes the options of the current selection from DataCache, then tells each item listener.
     * The listeners themselves stay registered.
     */
    public override fun dispose() {
        // the options must be cleared
        if (!getData().selectedItems.isEmpty()) {
            DataCache.instance.getOptions().remove(getData().selectedItems)
        }

        // notifies the item listeners
        for (itemListener in listeners.itemListeners) {
            itemListener.onDispose()
        }
    }

    /**
     * Null until loadTarget succeeds, and loadData does nothing while it is null.
     */
    override fun getTarget(): ChooserTarget? {
        return getData().target
    }

    /**
     * Options of the current section; empty when no section is loaded yet or the section has no
     * options.
     */
    override fun getChooserOptions(): List<ChooserOption> {
        return if (section != null) {
            val options = section!!.options
            options ?: emptyList()
        } else {
            emptyList()
        }
    }

    /**
     * When the HIDE_THEMES_WITHOUT_PRICES flag is on, the title shows the plain search label and
     * nothing is counted. Otherwise the count runs under SEARCH_COUNT and its result reaches
     * ProjectIdConsumer on the main thread. Errors are only reported silently.
     */
    override fun updateSearchCount() {
        // The comparison with true treats a missing host or a null preference as the flag being
        // off.
        if (AppController.getImplementation().host?.getBooleanPreference(Preferences.FeatureFlag.HIDE_THEMES_WITHOUT_PRICES) == true) {
            updateSearchTitle(null)
            return
        }
        stateTracker.execute(ChooserLoadType.SEARCH_COUNT) {
            val result: Single<Long>
            when (chooserType) {
                // Accessories have no search count, so a fixed 0 is emitted at once.
                ChooserType.ACCESSORIES -> result = Single.just(0L)
                // The shade count depends on both the loaded section and the current shade search
                // filters.
                ChooserType.SHADES -> result =
                    AppController.state().chooser().shadesSearchCount(section!!, getData().shadeSearch()!!)
                ChooserType.THEMES -> result =
                    AppController.state().chooser().themesSearchCount(section!!)
                else -> throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
            }
            // The consumer runs on the Android main thread, whatever thread the count came from.
            result
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProjectIdConsumer<Long>(Holder(this))
                ) { throwable: Throwable ->
                    ErrorEvent(ErrorEvent.ErrorLevel.SILENT, throwable, null).report()
                }
        }
    }

    /**
     * Does nothing without a loader or a current loader item. Otherwise it narrows the shade
     * search to the new category and reloads when the new item shows search results whose category
     * is not cached yet.
     */
    override fun onNavigationChanged(newNavigation: ArrayList<*>) {
        val childLoader = if (getData().loader == null) null else getData().loader!!
            .current()
        if (childLoader == null) {
            return
        }
        // Without a category, the section key stays 0 and the category key stays null, so the
        // search filter is not changed.
        val category: ChooserCategory? = childLoader.category(getData())

        // the section key
        var sectionKey: Long = 0
        // the category key
        var categoryKey: Long? = null
        if (category != null) {
            val option = category.option
            if (option != null) {
                // The section key comes from the category's option id and stays 0 when the
                // category has no option.
                sectionKey = option.id
            }
            categoryKey = childLoader.categoryKey()
        }

        // Updates the section and category of the search.
        if (categoryKey != null) {
            // Only the shade search is narrowed; for other modes this may be null and the call is
            // skipped.
            val shadeSearch: ShadeSearch? = getData().shadeSearch()
            shadeSearch?.setSectionAndCategory(sectionKey, categoryKey)
        }

        // Do we need to fetch the new items for the new category ?
        if (childLoader.type.displaysSearchResults()) {
            if (getData().isSearchAllowed) {
                val categoryItems = getData().categoriesBySection
                // For example, if categoriesBySection already has key 12 and the new category key
                // is 12, nothing is fetched; a null key always forces a reload.
                if (categoryKey == null || !categoryItems.containsKey(categoryKey)) {
                    getData().refreshNeeded = true
                    loadData()
                }
            }
        }
    }

    /**
     * Ignored before initialization or when there is no loader.
     */
    override fun onCategoryClick(category: ChooserCategoryEntry, itemIndex: Int) {
        if (!initialized) {
            return
        }
        if (getData().loader != null) {
            // indexOf gives -1 when the category is not in the flat list, and that -1 goes into
            // the navigation item unchanged.
            val index: Long = getData().categories.indexOf(category.category)
                .toLong()
            getData().loader!!.navigate(SearchItem2(index, category))
        }
    }

    /**
     * Ignored before initialization. Otherwise it stores the text and posts PresenterPhotoRunnable
     * to the UI thread.
     */
    override fun setGuidanceSection(guidance: String?) {
        if (!initialized) {
            return
        }
        getData().guidanceSection = guidance
        if (initialized) {
            activity!!.runOnUiThread(PresenterPhotoRunnable(this))
        }
    }

    /**
     * Falls back to the flat category list unless sectioned lists are wanted, search is allowed
     * and at least one section has categories. A null key then joins every section's list in map
     * order. For example, {1:[a,b], 2:[c]} gives [a,b,c] for null, [c] for 2 and an empty list for
     * 3.
     */
    override fun getCategories(sectionKey: Long?, showListWhenNeeded: Boolean): List<ChooserCategory> {
        return if (!showListWhenNeeded || !getData().isSearchAllowed || getData().categoriesBySection.isEmpty()) {
            getData().categories
        } else if (sectionKey == null) {
            getData().categoriesBySection
                .values
                .flatten()
        } else if (getData().categoriesBySection
                .containsKey(sectionKey)
        ) {
            getData().categoriesBySection[sectionKey]!!
        } else {
            emptyList()
        }
    }

    /*
     * Sets the background color.
     *
     * @param backgroundColor the new background color
     */
    override fun setBackgroundColor(backgroundColor: Int) {
        // Stores a color resource id, which getBackgroundColor hands back unchanged; it starts as
        // R.color.background_darker.
        this.backgroundColorRes = backgroundColor
    }

    override fun getBackgroundColor(): Int {
        return backgroundColorRes
    }

    /*
     * Sets whether the search is enabled.
     */
    override fun setSearchEnabled(searchEnabled: Boolean) {
        // An unchanged value returns early, so neither the count nor the UI is refreshed.
        if (getData().viewConfiguration.isSearchEnabled == searchEnabled) {
            return
        }
        getData().viewConfiguration.isSearchEnabled = searchEnabled
        if (searchEnabled) {
            // The count is fetched only when search turns on, and the UI is updated in both
            // directions.
            updateSearchCount()
        }
        updateUi()
    }

    /**
     * An unknown configuration id leaves every field as it was. Otherwise the target is stored, a
     * refresh is marked and the section is dropped, so loadData fetches a new section first.
     */
    override fun loadTarget(toLoad: ChooserTarget) {
        val configuration = AppController.state().project().configuration(
            toLoad.configurationId
        )
        if (configuration == null) {
            return
        }
        getData().configuration = configuration
        getData().target = toLoad
        getData().refreshNeeded = true
        getData().categoriesBySection.clear()
        section = null
        // Only the hash is kept. Change is judged against the last target loaded here, starting
        // from 0.
        val hashCode: Int = toLoad.hashCode()
        val sectionChanged = lastTargetHash != hashCode
        if (sectionChanged) {
            lastTargetHash = hashCode
        }

        // resets the categories when the target changed
        if (sectionChanged) {
            // A new target drops cached categories and pending items. firstOpen becomes true
            // again, which keeps hasSearchResults false while it stays set.
            getData().categories.clear()
            getData().pendingItems.clear()
            getData().firstOpen = true

            // notifies the item listeners
            for (itemListener in listeners.itemListeners) {
                // Panes are told before the surface and view flags below are set for the new part.
                itemListener.onTargetChanged()
            }

            // depends on the type
            val `object`: Modifiable? = toLoad.part
            // Target types other than accessory and structure leave the surface and view flags as
            // they were.
            when (toLoad.type) {
                ChooserTarget.Type.ACCESSORY -> {
                    // The cast expects an ACCESSORY target to carry an Accessory part; STRUCTURE
                    // likewise expects a Structure.
                    val accessory = `object` as Accessory
                    if (chooserType == ChooserType.ACCESSORIES) {
                        getData().surfaceToFill = accessory.surface()
                        getData().viewConfiguration.isOpacityActivable = false
                        getData().viewConfiguration.isRotatable = false
                    } else if (chooserType == ChooserType.SHADES) {
                        getData().surfaceToFill = accessory.surface()
                        // In shades mode, opacity and rotation can be switched on only when the
                        // part's style is ACTIVABLE. For example, ACTIVABLE opacity with any other
                        // rotation style gives isOpacityActivable true and isRotatable false.
                        getData().viewConfiguration.isOpacityActivable =
                            accessory.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                        getData().viewConfiguration.isRotatable =
                            accessory.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                    } else if (chooserType == ChooserType.THEMES) {
                        // Themes fill no surface, so fetchResults gets no surface and the
                        // shade-only toggles stay off.
                        getData().surfaceToFill = null
                        getData().viewConfiguration.isOpacityActivable = false
                        getData().viewConfiguration.isRotatable = false
                    } else {
                        throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
                    }
                }
                ChooserTarget.Type.STRUCTURE -> {
                    val structure = `object` as Structure
                    if (chooserType == ChooserType.ACCESSORIES) {
                        // The same rules as for accessories apply, using the structure's surface
                        // and shade styles.
                        getData().surfaceToFill = structure.surface()
                        getData().viewConfiguration.isOpacityActivable = false
                        getData().viewConfiguration.isRotatable = false
                    } else if (chooserType == ChooserType.SHADES) {
                        getData().surfaceToFill = structure.surface()
                        getData().viewConfiguration.isOpacityActivable =
                            structure.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                        getData().viewConfiguration.isRotatable =
                            structure.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                    } else if (chooserType == ChooserType.THEMES) {
                        getData().surfaceToFill = null
                        getData().viewConfiguration.isOpacityActivable = false
                        getData().viewConfiguration.isRotatable = false
                    } else {
                        throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
                    }
                }
                else -> {
                }
            }
        }

        // Loads the data
        loadData()
    }

    /**
     * This value is also the withSearch argument of fetchResults whenever loadData runs.
     */
    override fun canSearch(): Boolean {
        return getData().isSearchAllowed && hasSearchResults()
    }

    /**
     * Forces the refresh flag so that loadData does not return early.
     */
    override fun onRefresh() {
        getData().refreshNeeded = true
        loadData()
    }

    /**
     * Removal is supported only in accessories mode; every other mode throws.
     */
    override fun onItemRemoved(item: PartChooserItem, currentSection: Int) {
        if (chooserType != ChooserType.ACCESSORIES) {
            throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
        AppController.state().chooser().removeAccessory(item)
    }

    /**
     * Toggles the clicked item. A new item is added for the current section and the selected
     * configuration, and a selected item is removed. Both paths then recompute the selection and
     * apply it with the shade override on.
     */
    override fun onItemClick(item: PartChooserItem, itemIndex: Int) {
        when (chooserType) {
            ChooserType.ACCESSORIES, ChooserType.SHADES, ChooserType.THEMES -> {}
            else -> throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
        val selectedItems = getItems()
        // Membership uses the item's equality against the current selection from getItems.
        val alreadyOnModel = selectedItems.contains(item)
        if (!alreadyOnModel) {
            AppController.state().chooser().addItem(
                item,
                section!!,
                AppController.state().projectState?.selectedConfiguration()
            )

            // updates the items
            val updatedItems = updateItems()
            // After an addition, an empty selection skips applySelection, so no accessory is
            // selected.
            if (!updatedItems.isEmpty()) {
                applySelection(updatedItems, true, true)
            }
        } else {
            AppController.state().chooser().removeItem(item)
            // The selection left after the removal is passed on, as after an addition.
            applySelection(updateItems(), false, true)
        }
    }

    /**
     * Recomputes the selection for the current section, keeps the title in step with it and
     * notifies every item listener. With no section it returns an empty list and notifies no one.
     */
    override fun updateItems(): List<PartChooserItem> {
        // the items at the current section
        if (section == null) {
            return emptyList()
        }
        val selectedItems = getItems()
        val data = getData()
        val context = activity!!

        // sets the title
        var hasTitleChanged = false
        // Only accessories and shades can show a title, each behind its own resource flag; themes
        // never do.
        val hasTitle = when (chooserType!!) {
            ChooserType.ACCESSORIES -> context.resources.getBoolean(R.bool.enable_accessory_chooser_title_selection)
            ChooserType.SHADES -> context.resources.getBoolean(R.bool.enable_shade_chooser_title_selection)
            else -> false
        }
        if (hasTitle) {
            if (!selectedItems.isEmpty()) {
                hasTitleChanged = true
                // For example, with a selection of [X, Y] the title becomes X's name with its
                // categories, and it counts as changed even if it was already that name.
                data.title = selectedItems[0].part().nameWithCategories()
            } else if (data.title != null) {
                hasTitleChanged = true
                data.title = null
            }
        } else if (data.title != null) {
            hasTitleChanged = true
            data.title = null
        }
        if (hasTitleChanged) {
            if (initialized) {
                // The presenter refresh is posted to the UI thread only after initialization.
                activity!!.runOnUiThread(PresenterRefreshRunnable(this))
            }
        }

        // dispatches the modified event
        for (itemListener in listeners.itemListeners) {
            // Listeners get the full selection on every call, even when it is empty.
            itemListener.onItemsSelected(selectedItems)
        }
        return selectedItems
    }

    override fun deactivate() {
        // Applied with added and the override both off, so in the accessory branch only the
        // first-open default can open the shade chooser.
        val selectedItems = updateItems()
        if (!selectedItems.isEmpty()) {
            applySelection(selectedItems, false, false)
        }
        // After the first deactivation, firstOpen is false, so the shade-chooser default no longer
        // applies here or in onItemClick.
        firstOpen = false
    }

    /**
     * Does nothing before initialization. The BACK, SEARCH enabled and SEARCH visible states are
     * derived from the loader, the listener and the search flags, and the active listener is then
     * told.
     */
    override fun updateActionStates(item: SearchItem2) {
        if (!initialized) {
            return
        }
        val states = getData().actionStates
        val searchEnabled: Boolean = getData().viewConfiguration.isSearchEnabled
        val localListener: ChooserListener? = listeners.activeListener
        val loader = getData().loader
        // At root means no listener handles back and the loader cannot go back. A missing loader
        // counts as not at root, so BACK then depends only on search being off.
        val atRoot: Boolean =
            !(localListener != null && localListener.handlesBack())
                    && loader != null && !loader.canGoBack()
        // For example, with the loader able to go back and search off, BACK is enabled; turning
        // search on disables it whatever the loader says.
        states.setEnabled(ChooserAction.BACK, !atRoot && !searchEnabled)
        states.setEnabled(ChooserAction.SEARCH, hasSearchResults())
        states.setVisible(ChooserAction.SEARCH, getData().isSearchAllowed)
        val listener: ChooserListener? = listeners.activeListener
        listener?.onActionStatesChanged()
    }

    /*
     * Fetches the results.
     */
    private fun fetchResults(withSearch: Boolean): Single<ChooserPage> {
        // Needs a mode and a loaded section. Only shades use withSearch and the surface to fill;
        // the other modes ignore both.
        if (chooserType == null) {
            throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
        return when (chooserType) {
            ChooserType.ACCESSORIES -> AppController.state().chooser()
                .accessoriesPage(section!!)
            ChooserType.SHADES -> AppController.state().chooser()
                .shadesPage(
                    section!!,
                    getData().surfaceToFill,
                    withSearch
                )
            ChooserType.THEMES -> AppController.state().chooser()
                .themesPage(section!!)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
    }

    /*
     * Is there some search results ?
     */
    private fun hasSearchResults(): Boolean {
        // False until the first open has ended, and always false without a loader.
        var loaderItem: SearchItem2? = null
        if (!getData().firstOpen && getData().loader != null) {
            loaderItem = getData().loader!!
                .current()
        }
        // Both conditions are needed: the section allows visible results and the current loader
        // item displays them.
        return (getData().viewConfiguration.isSearchResultsVisible
                && loaderItem != null && loaderItem.type.displaysSearchResults())
    }

    /*
     * Refreshes the listeners, then the UI.
     */
    private fun refreshUi() {
        // Listeners refresh on the calling thread, while updateUi is posted to the UI thread.
        listeners.viewListener?.refresh()
        for (itemListener in listeners.itemListeners) {
            itemListener.refresh()
        }
        activity!!.runOnUiThread { updateUi() }
    }

    /*
     * Gets the items at the current section.
     */
    private fun getItems(): List<PartChooserItem> {
        // Accessories and shades are read per section and category list; themes use only the
        // categories.
        if (chooserType == null) {
            throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
        return when (chooserType) {
            ChooserType.ACCESSORIES -> AppController.state().chooser()
                .selectedAccessories(section!!, getData().categories)
            ChooserType.SHADES -> AppController.state().chooser()
                .selectedShades(
                    section!!,
                    getData().categories
                )
            ChooserType.THEMES -> AppController.state().chooser()
                .selectedThemes(getData().categories)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
    }

    /*
     * Updates the title of the search item with the given search count.
     */
    internal fun updateSearchTitle(searchCount: Long?) {
        // Does nothing before initialization or without a view listener. For example, a count of
        // 42 gives the search label followed by " (42)" in the default locale, and null gives the
        // label alone.
        if (!initialized) {
            return
        }
        val title: String
        title = if (searchCount != null) {
            String.format(
                Locale.getDefault(),
                "%s (%d)",
                ScreenHelpers.getControllerString(this, R.string.search),
                searchCount
            )
        } else {
            ScreenHelpers.getControllerString(this, R.string.search)
        }
        if (listeners.viewListener != null) {
            listeners.viewListener!!.setSearchTitle(title)
        }
    }

    /*
     * Finalizes the item choice.
     *
     * @param added whether the item was added to the model
     * @param shadesOpeningOverride should this force the shade chooser to open ?
     */
    private fun applySelection(
        selectedItems: List<PartChooserItem>,
        added: Boolean,
        shadesOpeningOverride: Boolean
    ) {
        // Only accessories act on the selection; shades and themes change nothing here.
        if (chooserType == null) {
            throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
        when (chooserType) {
            ChooserType.ACCESSORIES -> {
                // the first selected item
                val selectedItem =
                    if (selectedItems.isEmpty()) null else selectedItems[0]

                // makes the action
                var openLateralChooser = false
                // Only the first selected item counts, and only when its part is an accessory; any
                // other part type selects nothing.
                if (selectedItem != null) {
                    if (selectedItem.part().partType() === ModelType.ACCESSORY) {
                        // A click uses the resource flag for opening on first click. Without the
                        // override, the shade chooser opens only on the first open when it is the
                        // configured default. For example, a deactivate with firstOpen true and
                        // the default flag set opens it.
                        if (shadesOpeningOverride) {
                            openLateralChooser = openShadeChooserOnFirstClick
                        } else if (firstOpen && useShadeChooserAsDefault) {
                            openLateralChooser = true
                        }
                        AppController.state().selectAccessory(
                            selectedItem.part() as Accessory,
                            added,
                            openLateralChooser
                        )
                    }
                }
            }
            ChooserType.SHADES -> {
                // nothing to do for now
            }
            ChooserType.THEMES -> {
                // nothing to do for now
            }
            else -> throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
        }
    }

    /*
     * Loads the data.
     */
    private fun loadData() {
        // Returns early without a target or without a pending refresh, so callers set
        // refreshNeeded first to force a load.
        if (getTarget() == null || !getData().refreshNeeded) {
            return
        }
        // marks the refresh as done once the loading ends
        val onLoadFinished = { getData().refreshNeeded = false }
        // Panes hear that loading started before any request is built or subscribed.
        for (itemListener in listeners.itemListeners) {
            itemListener.onLoadingStarted()
        }

        // Gets the section when it is not known yet, then its items.
        val dataSource: Single<ChooserPage>
        // With a known section the page is fetched directly; otherwise the section is looked up
        // first.
        if (section != null) {
            dataSource = fetchResults(canSearch())
        } else {
            val sectionSource: Maybe<ChooserSection>
            if (getTarget() != null) {
                when (chooserType) {
                    ChooserType.ACCESSORIES -> sectionSource =
                        AppController.state().chooser()
                            .accessorySection(
                                getTarget()!!
                            )
                    ChooserType.SHADES -> sectionSource =
                        AppController.state().chooser()
                            .shadeSection(
                                getTarget()!!
                            )
                    ChooserType.THEMES -> sectionSource =
                        AppController.state().chooser()
                            .themeSection(getTarget()!!)
                    else -> throw IllegalArgumentException("Unsupported chooser type : " + if (chooserType == null) "null" else chooserType!!.name)
                }
            } else {
                sectionSource = Maybe.empty()
            }
            // When the section arrives, search visibility is recomputed and the section is stored
            // before the page is requested. An empty Maybe turns into an error through toSingle
            // and reaches the error consumer.
            dataSource = sectionSource
                .flatMapSingle { loadedSection: ChooserSection ->
                    getData().viewConfiguration.isSearchResultsVisible = false
                    // Storing the section makes later loads skip the lookup until loadTarget
                    // clears it.
                    section = loadedSection
                    if (activity!!.resources.getBoolean(R.bool.enable_part_chooser_search)) {
                        // the search results are shown when one of the options is searchable
                        if (loadedSection.options.any { it.isSearchable }) {
                            getData().viewConfiguration.isSearchResultsVisible = true
                        }
                    }
                    // canSearch is read after the visibility flag is set, so a searchable section
                    // can fetch shades with search on first load.
                    fetchResults(canSearch())
                }
                .toSingle()
        }

        // loads the data
        stateTracker.execute(ChooserLoadType.DATA) {
            // Keyed by DATA, the subscription delivers the page or the error to the two consumers
            // built above.
            dataSource
                .subscribe(
                    ChooserItemsConsumer(this, onLoadFinished),
                    ChooserItemsErrorConsumer(this, onLoadFinished)
                )
        }
    }

    /**
     * The different listeners.
     */
    private class Listeners {
        // the global listener of the chooser
        var activeListener: ChooserListener? = null

        // the view listener of the chooser
        var viewListener: ChooserViewListener? = null

        // the listeners of the chooser panes
        val itemListeners: MutableSet<ChooserItemListener> = Sets.newConcurrentHashSet()

        /*
         * Resets those listeners.
         */
        fun reset() {
            // Clearing all three slots leaves the controller with no chooser, view or pane to
            // notify until listeners are added again.
            activeListener = null
            viewListener = null
            // The item set is a concurrent set, so it can be looped over for notifications while
            // listeners are added or removed without a ConcurrentModificationException.
            itemListeners.clear()
        }
    }
}
