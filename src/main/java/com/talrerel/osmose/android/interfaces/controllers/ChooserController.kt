/*
 * Contract of a part chooser's controller and of the data it keeps. The controller holds one
 * ChooserData, reached through getData or current, which carries the target, the loaded categories
 * by section, the pending and selected items and the panel's view flags. Listeners of any type are
 * added, removed or replaced through resetWithListener. Loading is resumed and stopped, and the
 * state passes through a Bundle on saveState and restoreState. User input comes in through
 * onItemClick, onCategoryClick, onItemRemoved and onNavigationChanged.
 */
package com.talrerel.osmose.android.interfaces.controllers

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.screenshot.ChooserConfiguration.ChooserCategory
import app.screenshot.ChooserConfiguration.ChooserCategoryEntry
import app.screenshot.ChooserConfiguration.ChooserOption
import app.screenshot.ChooserConfiguration.ChooserTarget
import com.talrerel.osmose.android.adapters.items.loaders.SearchItem2
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import java.math.BigDecimal

/**
 * A part chooser's controller (accessories, shades or themes): what its panel shows and which of
 * its actions apply. The part chooser looks the three up by their keys (CHOOSER_*).
 */
interface ChooserController : DataController {

    /**
     * BACK and SEARCH are the action type that ChooserData passes on to DataController.Data.
     */
    enum class ChooserAction { BACK, SEARCH }

    /** What the chooser's view shows besides its items. */
    class ChooserViewConfiguration : java.io.Serializable {
        /**
         * Being Serializable, the whole configuration can be put in a Bundle; every flag starts
         * false.
         */
        var isSearchResultsVisible = false
        var isSearchEnabled = false
        var isRotatable = false
        var isOpacityActivable = false
    }

    /** A guided choice: the step that the user is at. */
    interface Guide {
        fun currentStep(): Step?
    }

    interface Step {
        /** Read by its ordinal: steps 2 and 3 have their own guidance. */
        val kind: Enum<*>

        /**
         * label takes the chooser's whole data and may give null, so a step need not have a label.
         */
        fun label(state: ChooserData): Label?
    }

    class Label(val text: String)

    /** The controller's data: its target, its loaded categories, the panel's state. */
    class ChooserData(search: ShadeSearch) : DataController.Data<SearchItem2, ChooserAction, Search<*>>(search) {
        var isLoading = false
        var refreshNeeded = false
        /** Loaded at least once; the pages then show at once. */
        var loaded = false
        /** The next shown page fades in. */
        var animate = true
        var configuration: Configuration? = null
        var target: ChooserTarget? = null
        var surfaceToFill: BigDecimal? = null
        var guidance: String? = null
        var guidanceSection: String? = null
        var guide: Guide? = null
        /** The first selected item's name, shown above the panel. */
        var title: String? = null
        /** Shown inside the configurator's chooser panel. */
        var embedded = false
        var firstOpen = true
        /** The section's options can be searched (see [ChooserViewConfiguration.isSearchResultsVisible]). */
        val isSearchAllowed get() = viewConfiguration.isSearchResultsVisible
        val viewConfiguration = ChooserViewConfiguration()
        val categories = ArrayList<ChooserCategory>()
        /**
         * Keyed by section id; a LinkedHashMap keeps the sections in the order they were put.
         */
        val categoriesBySection = LinkedHashMap<Long, List<ChooserCategory>>()
        val pendingItems = ArrayList<PartChooserItem>()
        val selectedItems = ArrayList<PartChooserItem>()

        /**
         * The as? cast gives null whenever the search held by the base data is not a ShadeSearch.
         */
        fun shadeSearch(): ShadeSearch? = search as? ShadeSearch
    }

    fun initialize(layout: Int, fragmentManager: FragmentManager, firstOpen: Boolean)

    fun resetWithListener(listener: Any)

    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    fun getData(): ChooserData

    /** The data that the pages show now. */
    fun current(): ChooserData = getData()

    fun resumeLoading()

    fun stopLoading()

    fun restoreState(savedState: Bundle)

    fun saveState(outState: Bundle)

    fun dispose()

    fun getTarget(): ChooserTarget?

    /** The options of the target's section: the shades' tabs. */
    fun getChooserOptions(): List<ChooserOption>

    fun updateSearchCount()

    fun onNavigationChanged(newNavigation: ArrayList<*>)

    fun onCategoryClick(category: ChooserCategoryEntry, itemIndex: Int)

    fun setGuidanceSection(guidance: String?)

    fun getCategories(sectionKey: Long?, showListWhenNeeded: Boolean): List<ChooserCategory>

    fun setBackgroundColor(backgroundColor: Int)

    fun getBackgroundColor(): Int

    fun setSearchEnabled(searchEnabled: Boolean)

    fun loadTarget(toLoad: ChooserTarget)

    fun canSearch(): Boolean

    fun onRefresh()

    fun onItemRemoved(item: PartChooserItem, currentSection: Int)

    fun onItemClick(item: PartChooserItem, itemIndex: Int)

    fun updateItems(): List<PartChooserItem>

    fun deactivate()

    fun updateActionStates(item: SearchItem2)
}
