package com.talrerel.osmose.android.interfaces.controllers.catalog

import androidx.fragment.app.FragmentManager
import app.project.ui.AnimationSpeed
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.CatalogItemListener
import com.talrerel.osmose.android.interfaces.controllers.configuration.ConfigurationController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import com.talrerel.osmose.core.model.objects.server.ServerCapture

/**
 * The catalog browser's controller, owned by the host under its key: it keeps the history of the
 * [CatalogItem]s the user walked through, shows the screen of the current one in the catalog
 * fragment's container, and takes the user's actions on categories and products.
 */
interface CatalogController {

    /** Where the catalog shows; the column counts go by the ordinal. */
    enum class CatalogMode { ACCESSORIES, FULLSCREEN, HOME, VISUALIZATION }

    enum class Panel { SEARCH }

    enum class ButtonType { BACK, SEARCH, SEE_ALL }

    class Settings(val forceFullscreen: Boolean)

    /** The bottom buttons that the current item offers, and whether search is open. */
    class Buttons {
        val enabled = HashSet<ButtonType>()
        val activated = HashSet<ButtonType>()

        fun isEnabled(type: ButtonType) = type in enabled

        fun isActivated(type: ButtonType) = type in activated
    }

    /** The history of items from the root, the first; the last one is shown. */
    class ItemLoader(private val controller: CatalogController) {
        val items = ArrayList<CatalogItem>()
        var isLoaded = false

        /** The item shown over the root, or null at the root. */
        fun currentItem(): CatalogItem? = items.takeIf { it.size > 1 }?.last()

        /** Steps back one item when there is one before the current; false at the root. */
        fun canGoBack(): Boolean = (items.size > 1).also { if (it) controller.goBack() }

        fun hasSelection(selected: Boolean) = selected

        fun setItems(list: List<CatalogItem>, speed: AnimationSpeed, notify: Boolean) = controller.showItems(list)

        fun setItem(item: CatalogItem, speed: AnimationSpeed) = controller.showItems(listOf(item))
    }

    class State(controller: CatalogController) {
        var fullscreen = false
        var fullWidth = false
        val itemLoader: ItemLoader? = ItemLoader(controller)
        val history: List<CatalogItem> get() = itemLoader!!.items
        val buttons = Buttons()
        private val search = FurnitureSearch()

        fun search(): FurnitureSearch? = search
    }

    val isActive: Boolean

    fun mode(): CatalogMode

    fun state(): State

    fun settings(): Settings

    fun register(listener: CatalogItemListener<CatalogItem>)

    fun unregister(listener: CatalogItemListener<CatalogItem>)

    /** The tab host the catalog shows in, if any. */
    fun catalogView(): TabHost?

    /** Shows the screen of the current item in [containerId] of [manager]. */
    fun attachTo(containerId: Int, openingMode: BaseFragment.OpeningMode, manager: FragmentManager)

    /** Replaces the history with [items] and shows the last one. */
    fun showItems(items: List<CatalogItem>)

    /** Shows the item before the current one; at the root, leaves the catalog. */
    fun goBack()

    fun isCatalogFilterEnabled(): Boolean

    fun parametricInformation(): ParametricConfiguration?

    /** The controller of the datasheet screen, which also holds the configuration its album shows. */
    fun datasheetController(): DatasheetController

    val configurationController: ConfigurationController get() = datasheetController()

    /** The datasheet of a product is on screen. */
    fun notifyDatasheetShown()

    fun openCatalog(catalog: Catalog)

    fun showCategory(from: CatalogItem, category: Category)

    /** Shows all the products of the current item, or the results of its search. */
    fun onBottomButton(type: ButtonType)

    /** Runs the search that the form holds in the current item's catalog and category. */
    fun search()

    fun select(furniture: Furniture, position: Int)

    fun openFurniture(furniture: Furniture, fromSearch: Boolean)

    fun showInfo(furniture: Furniture)

    fun longPress(furniture: Furniture, position: Int)

    fun showCapture(capture: ServerCapture)

    fun setPanelVisible(panel: Panel, animate: Boolean)

    fun hidePanel(panel: Panel)

    /** Adds [furniture] to the 3D screen's project; [select] selects it. */
    fun addFurniture(furniture: Furniture, select: Boolean)

    /** Puts [furniture] in the place of the configuration that the catalog replaces. */
    fun replaceFurniture(furniture: Furniture, select: Boolean)
}
