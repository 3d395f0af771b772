package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.HomeNavigationActivity
import app.cache.manager.CacheManager
import app.configurator.openInConfigurator
import backend.BackendStandIn
import com.example.app.core.database.cache.CompanyCache
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.database.CacheHolder
import app.analytics2.AppController
import app.cart.adapter.CategoryChildAdapter
import app.configurator.model.loading.ConfiguratorController
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The 3D screen's catalog panel: its tabs, each a catalog under its own controller. */
@RunWith(RobolectricTestRunner::class)
class MultiCatalogTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        SceneBridge.available = true
    }

    @After
    fun stop() = backend.stop()

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun Fragment.rows(recyclerId: Int, textId: Int): List<String> = requireView().findViewById<RecyclerView>(recyclerId).let { recycler ->
        TestBackend.await { recycler.adapter!!.itemCount > 0 }
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(textId).text.toString() }
    }

    private val activity by lazy { Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get() }

    /** The item of [mode] at [configuration]'s product, as the 3D screen makes it. */
    private fun itemOf(mode: CatalogItem.DisplayMode, configuration: Configuration): CatalogItem {
        val catalog = configuration.furniture().catalog()!!
        val company = (CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COMPANIES) as CompanyCache).getCompany(catalog)
        return CatalogItem(mode, catalog, company, collection = configuration.collection(),
            configurationPair = CatalogItem.ConfigurationPair(configuration.furniture().id()).also { it.configuration = configuration })
    }

    private fun show(panel: MultiCatalogFragment) = panel.also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        idle()
    }

    /** The screen that the panel's current tab shows. */
    private fun MultiCatalogFragment.screen() = (childFragmentManager.fragments.single() as CatalogFragment).childFragmentManager.fragments.single()

    private fun Fragment.tapRow(recyclerId: Int, index: Int) {
        rows(recyclerId, R.id.item_furniture_name)
        requireView().findViewById<RecyclerView>(recyclerId).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        idle()
    }

    @Test
    fun thePanelShowsItsTabsAndEachTabItsCatalog() {
        val configuration = openInConfigurator(1)
        val collection = itemOf(CatalogItem.DisplayMode.COLLECTION, configuration)
        val panel = show(MultiCatalogFragment.newInstance(ControllerKey.MULTI_CATALOG_IN_VISUALIZATION, CatalogItem.createRootItem(activity),
            collection, CatalogItem(CatalogItem.DisplayMode.BOOKMARKS, collection.catalog, collection.company)))

        val tabs = listOf(R.id.multi_catalog_collection_button, R.id.multi_catalog_main_button, R.id.multi_catalog_bookmarks_button).map { activity.findViewById<TextView>(it) }
        assertEquals(listOf("Collection", "Catalog", "Bookmarks"), tabs.map { it.text.toString() })
        assertTrue(tabs.all { it.visibility == View.VISIBLE })
        assertEquals(listOf(true, false, false), tabs.map { it.isActivated })
        // The collection's tab lists its displayable products, with the catalog's search button.
        assertEquals(listOf("Alba sofa", "Nora armchair"), panel.screen().rows(R.id.fragment_furniture_recycler, R.id.item_furniture_name))
        assertEquals(View.VISIBLE, panel.requireView().findViewById<View>(R.id.fragment_catalog_search_button).visibility)
        assertEquals(collection, (activity.getController(ControllerKey.COLLECTION_IN_VISUALIZATION) as CatalogController).state().itemLoader!!.items.single())

        // The catalog's tab slides in the catalog list, under its own controller.
        tabs[1].performClick()
        idle()
        assertEquals(listOf(false, true, false), tabs.map { it.isActivated })
        assertEquals(listOf("Living room", "Bedroom"), (panel.screen() as CatalogListFragment).rows(R.id.recycler, R.id.item_catalog_name))
    }

    @Test
    fun aProductChosenInThePanelJoinsTheProjectAndTheScene() {
        val configuration = openInConfigurator(1)
        val panel = show(MultiCatalogFragment.newInstance(ControllerKey.MULTI_CATALOG_IN_VISUALIZATION, null, itemOf(CatalogItem.DisplayMode.COLLECTION, configuration)))
        panel.screen().tapRow(R.id.fragment_furniture_recycler, 1)
        val project = AppController.instance().project()
        assertEquals(listOf("Alba sofa", "Nora armchair"), project.allConfigurations().map { it.furniture().name() })
        assertEquals(project.allConfigurations().map { it.instanceId() }, SceneBridge.parts.map { it.configurationId }.distinct())
        assertEquals(project.allConfigurations()[1], AppController.instance().projectState!!.selectedConfiguration())
    }

    /** The replacement panel (key ordinal 26) lists the collection under its replacement key, the product in place preselected. */
    @Test
    fun aProductChosenInTheReplacementPanelTakesThePlaceOfTheOneReplaced() {
        val configuration = openInConfigurator(1)
        val panel = show(MultiCatalogFragment.newInstance(usage = ControllerKey.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
            startValues = itemOf(CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT, configuration)))
        assertEquals(View.GONE, panel.requireView().findViewById<View>(R.id.multi_catalog_buttons_container).visibility)
        val list = panel.screen() as CatalogCategoryChildFragment
        assertEquals(listOf("Alba sofa", "Nora armchair"), list.rows(R.id.fragment_furniture_recycler, R.id.item_furniture_name))
        assertEquals(listOf(0), (list.requireView().findViewById<RecyclerView>(R.id.fragment_furniture_recycler).adapter as CategoryChildAdapter).selectedPositions)
        assertTrue((activity.getController(ControllerKey.CATALOG_REPLACEMENT_IN_VISUALIZATION) as CatalogController).isActive)

        list.tapRow(R.id.fragment_furniture_recycler, 1)
        val project = AppController.instance().project()
        assertEquals(listOf("Nora armchair"), project.allConfigurations().map { it.furniture().name() })
        assertEquals(listOf(project.allConfigurations().single().instanceId()), SceneBridge.parts.map { it.configurationId }.distinct())
    }

    /** The datasheet panel (key ordinal 24) shows the product's datasheet under the datasheet key. */
    @Test
    fun theDatasheetPanelShowsTheProductsDatasheet() {
        val configuration = openInConfigurator(1)
        val panel = show(MultiCatalogFragment.newInstance(ControllerKey.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION, itemOf(CatalogItem.DisplayMode.DATASHEET, configuration)))
        assertTrue((activity.getController(ControllerKey.CATALOG_DATASHEET_IN_VISUALIZATION) as CatalogController).isActive)
        val recycler = (panel.screen() as DatasheetFragment).requireView().findViewById<RecyclerView>(R.id.fragment_description_recycler)
        TestBackend.await { (recycler.adapter?.itemCount ?: 0) > 0 }
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        fun View.texts(): List<String> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
            else listOfNotNull((this as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())
        // Its card has no "Display in 3D" button: the product is in the 3D screen already.
        assertEquals(listOf("Alba sofa", "Indicative price", "€899.00", "Bookmarks", "Add to cart", "See on website"),
            recycler.findViewHolderForAdapterPosition(0)!!.itemView.texts().filter { it.isNotEmpty() })
    }
}
