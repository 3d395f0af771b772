/*
 * Loads one product from the data layer into a Configuration, works out its datasheet tabs, and
 * notifies two listener sets: the datasheet hosts through onDataLoaded, then the photo screens
 * through refreshPhotos. All loaded data lives in one State object, which reset() swaps out while
 * both listener sets survive. The controller also serves as the ConfigurationController and
 * reports the loaded configuration through data().
 */
package com.talrerel.osmose.android.interfaces.controllers.datasheet

import app.cart.adapter.FurnitureDescriptionAdapter.DescriptionTabItem
import com.talrerel.osmose.android.interfaces.controllers.configuration.ConfigurationController
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import core.datalayer.DataLayer

/**
 * Loads the product of a datasheet from the cache into a [Configuration], works out the sections
 * that its datasheet shows, and tells its screens: the datasheet, and the album through
 * [ConfigurationController].
 */
class DatasheetController(private val visualizationAvailable: Boolean) : ConfigurationController {

    class State {
        var configuration: Configuration? = null
        /**
         * Tab items in display order, each carrying its position.
         */
        val views = ArrayList<DescriptionTabItem>()
        var hasHeaderImage = false

        fun isLoaded() = configuration != null
    }

    /**
     * reset() replaces this object, so a State fetched earlier keeps its old values.
     */
    private var state = State()
    /**
     * Insertion-ordered set: hosts are called in the order they registered, and adding the same
     * host a second time has no effect.
     */
    private val hosts = LinkedHashSet<CatalogFragmentHost>()
    /**
     * A second set, because the configuration package's host interface has the same simple name.
     */
    private val photoHosts = LinkedHashSet<com.talrerel.osmose.android.interfaces.controllers.configuration.CatalogFragmentHost>()

    fun state(): State = state

    fun reset() {
        state = State()
    }

    fun addListener(listener: CatalogFragmentHost) = hosts.add(listener)

    fun removeListener(listener: CatalogFragmentHost) = hosts.remove(listener)

    /** Loads the product [furnitureId]; a product that the cache doesn't hold leaves nothing loaded. */
    @Suppress("UNUSED_PARAMETER")
    fun load(furnitureId: Long, parametric: ParametricConfiguration?) {
        // blockingIterable blocks this thread until the data layer answers. An unknown id returns
        // before any state is touched, so whatever an earlier load stored stays.
        val furniture = DataLayer.furnitures().byIds(listOf(furnitureId)).blockingIterable().firstOrNull() ?: return
        val configuration = Configuration(furniture)
        state.configuration = configuration
        state.hasHeaderImage = furniture.mainPhoto != null
        // Cleared so that a second load does not append to the first load's tabs.
        state.views.clear()
        // DETAILS always comes first. Example: a description, three album photos and no details
        // give DETAILS, FULL, ALBUM; with a single photo there is no ALBUM.
        val tabs = listOf(FurnitureDescTabs.DETAILS) +
            listOfNotNull(FurnitureDescTabs.FULL.takeIf { furniture.description != null || configuration.hasCollection() },
                FurnitureDescTabs.ALBUM.takeIf { furniture.albumPhotos().size > 1 },
                FurnitureDescTabs.MORE_INFO.takeIf { furniture.detailsCount() > 0 })
        tabs.forEachIndexed { position, tab -> state.views.add(DescriptionTabItem(tab, position)) }
        // Iterates over copies, so a host that removes itself while being notified does not break
        // the loop.
        hosts.toList().forEach { it.onDataLoaded() }
        photoHosts.toList().forEach { it.refreshPhotos() }
    }

    fun requestAlbumClose() = hosts.toList().forEach { it.closeAlbum() }

    fun isVisualizationAvailable(): Boolean = visualizationAvailable

    override fun data() = ConfigurationController.Data(state.isLoaded(), state.configuration)

    override fun addListener(listener: com.talrerel.osmose.android.interfaces.controllers.configuration.CatalogFragmentHost) {
        photoHosts.add(listener)
    }

    override fun removeListener(listener: com.talrerel.osmose.android.interfaces.controllers.configuration.CatalogFragmentHost) {
        photoHosts.remove(listener)
    }
}
