package com.talrerel.osmose.android.activities.fragments.catalog

import app.configurator.openConfiguratorScreen
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.cache.manager.CacheManager
import app.cart.adapter.CategoryChildAdapter
import app.configurator.model.loading.ConfiguratorController
import app.input.ButtonInput
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.poldem.noeme.R
import app.lib.common.core.database.storage.BookmarkStorage
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The 3D screen's catalog panel, from the app's start with the configurator open on a product's
 * link: its tabs, each a catalog under its own controller, and the products chosen in it.
 */
@RunWith(RobolectricTestRunner::class)
class MultiCatalogTest {
    /**
     * Started before each test and stopped after it, so no backend outlives its test.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var screen: VisualizationActivityPortrait
    /**
     * These are getters, not stored values: they look the fragments up again each time, so a
     * closed panel reads null and a replaced one is found afresh.
     */
    private val main get() = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
    private val panel get() = main.childFragmentManager.findFragmentByTag("MultiCatalogFragmentTag") as MultiCatalogFragment?
    private val project get() = AppController.instance().project()

    @Before
    fun open() {
        backend = TestBackend.start()
        // Runs the splash screen until TestBackend reports its startup done, before the
        // configurator screen is opened.
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        // Set before the screen opens, so the screen finds the scene available.
        SceneBridge.available = true
        screen = openConfiguratorScreen().get()
        awaitScene()
    }

    @After
    fun stop() {
        backend.stop()
    }

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun awaitScene() {
        // Polls until the configurator's controller is idle, then runs the main looper's pending
        // work so that the views reflect the loaded scene.
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        idle()
    }

    /** A control button's input, as its click hands it to the screen. */
    private fun press(input: ButtonInput) {
        // Calls the screen's input handler directly instead of clicking a view, then idles so that
        // the panel's transaction is done.
        screen.onButtonInput(input)
        idle()
    }

    /** The screen that the panel's current tab shows. */
    private fun MultiCatalogFragment.screen() = (childFragmentManager.fragments.single() as CatalogFragment).childFragmentManager.fragments.single()

    /**
     * Returns the texts of the given TextView in each row of the given recycler. It waits for the
     * adapter to have items, then lays the recycler out on a 1000 by 4000 box so every position
     * has a view holder; a position without one fails the !!.
     */
    private fun Fragment.rows(recyclerId: Int, textId: Int): List<String> = requireView().findViewById<RecyclerView>(recyclerId).let { recycler ->
        TestBackend.await { recycler.adapter!!.itemCount > 0 }
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(textId).text.toString() }
    }

    /**
     * Taps the product row at index once its list is loaded and laid out, then waits for the
     * configurator to finish loading that product into the scene.
     */
    private fun Fragment.tapProduct(index: Int) {
        // Called only for its waiting and layout; its texts are unused.
        rows(R.id.fragment_furniture_recycler, R.id.item_furniture_name)
        requireView().findViewById<RecyclerView>(R.id.fragment_furniture_recycler).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        awaitScene()
    }

    /**
     * A configuration can put several parts in the scene, hence distinct: one id per loaded
     * configuration.
     */
    private fun loadedConfigurations() = SceneBridge.parts.map { it.configurationId }.distinct()

    /** The add button opens the panel's tabs; a product tapped in the collection joins the project and the scene. */
    @Test
    fun theAddButtonOpensThePanelWhoseProductsJoinTheProject() {
        press(ButtonInput.ADD_FURNITURE)
        // Shadows the panel property with the panel as just opened; the !! fails the test if the
        // input opened none.
        val panel = panel!!
        val tabs = listOf(R.id.multi_catalog_collection_button, R.id.multi_catalog_main_button, R.id.multi_catalog_bookmarks_button)
            .map { panel.requireView().findViewById<TextView>(it) }
        assertEquals(listOf("Collection", "Catalog", "Bookmarks"), tabs.map { it.text.toString() })
        assertTrue(tabs.all { it.visibility == View.VISIBLE })
        // The collection tab is the active one when the add button opens the panel.
        assertEquals(listOf(true, false, false), tabs.map { it.isActivated })
        // The collection's tab lists its displayable products, with the catalog's search button.
        assertEquals(listOf("Alba sofa", "Nora armchair"), panel.screen().rows(R.id.fragment_furniture_recycler, R.id.item_furniture_name))
        assertEquals(View.VISIBLE, panel.requireView().findViewById<View>(R.id.fragment_catalog_search_button).visibility)

        // The catalog's tab slides in the catalog list, under its own controller.
        tabs[1].performClick()
        idle()
        assertEquals(listOf(false, true, false), tabs.map { it.isActivated })
        // Switching tabs swaps the panel's screen for the catalog list, so panel.screen() now
        // returns that list.
        assertEquals(listOf("Living room", "Bedroom"), (panel.screen() as CatalogListFragment).rows(R.id.recycler, R.id.item_catalog_name))
        // The main tab is driven by the CATALOG_IN_VISUALIZATION controller, which is active once
        // the tab shows.
        assertTrue((screen.getController(ControllerKey.CATALOG_IN_VISUALIZATION) as CatalogController).isActive)

        // Returns to the collection tab before tapping a product from its list.
        tabs[0].performClick()
        idle()
        panel.screen().tapProduct(1)
        // The product already in the project stays first, and the tapped one, row 1, is added
        // after it.
        assertEquals(listOf("Alba sofa", "Nora armchair"), project.allConfigurations().map { it.furniture().name() })
        // Every configuration of the project, in the same order, has parts in the scene.
        assertEquals(project.allConfigurations().map { it.instanceId() }, loadedConfigurations())
        // The top bar then names the product just added.
        assertEquals("Nora armchair", screen.findViewById<TextView>(R.id.visualization_top_bar_title).text.toString())
    }

    /** With the company's catalog backgrounds on, the panel opens, its catalog over the default background. */
    @Test
    fun thePanelOpensWithCatalogBackgroundsOn() {
        // Saved before the add button is pressed, so the panel's catalog reads the flag when it is
        // built.
        CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COMPANIES)
            .save(listOf(mapOf("_id" to 1L, "name" to "Osmose furniture", "display_catalog_background" to 1L)))
        press(ButtonInput.ADD_FURNITURE)
        // The panel's single child is the CatalogFragment that holds the current tab.
        val catalog = panel!!.childFragmentManager.fragments.single() as CatalogFragment
        val background = catalog.childFragmentManager.findFragmentByTag("CatalogFragmentBackgroundTag") as CatalogFragmentBackground
        assertEquals(R.drawable.catalog_background, background.drawable())
    }

    /** Without bookmarks in the 3D screen, the panel shows the buttons of its two tabs only. */
    @Test
    fun thePanelShowsTheButtonsOfItsTabsOnly() {
        // With the flag off before the panel opens, the bookmarks button is hidden while the other
        // two stay visible.
        ModelConfiguration.isConfiguratorBookmarksEnabled = false
        press(ButtonInput.ADD_FURNITURE)
        val buttons = listOf(R.id.multi_catalog_collection_button, R.id.multi_catalog_main_button, R.id.multi_catalog_bookmarks_button)
            .map { panel!!.requireView().findViewById<View>(it).visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), buttons)
    }

    /** The bar's bookmarks button, as shipped, opens the panel at its bookmarks. */
    @Test
    fun theBookmarksButtonOpensThePanelAtItsBookmarks() {
        // Bookmarks product 3 before the bar's button opens the panel, so the bookmarks tab lists
        // that product alone.
        BookmarkStorage.toggle(3L)
        press(ButtonInput.BOOKMARKS)
        val panel = panel!!
        // The panel opens with its bookmarks tab active instead of the collection tab.
        assertTrue(panel.requireView().findViewById<View>(R.id.multi_catalog_bookmarks_button).isActivated)
        assertEquals(listOf("Nora armchair"), panel.screen().rows(R.id.fragment_furniture_recycler, R.id.item_furniture_name))
    }

    /** The replacement panel (key ordinal 26) lists the collection under its replacement key, the product in place preselected. */
    @Test
    fun aProductChosenInTheReplacementPanelTakesThePlaceOfTheOneReplaced() {
        press(ButtonInput.REPLACE_FURNITURE)
        val panel = panel!!
        // The tab buttons are hidden because this panel shows only the replacement list.
        assertEquals(View.GONE, panel.requireView().findViewById<View>(R.id.multi_catalog_buttons_container).visibility)
        val list = panel.screen() as CatalogCategoryChildFragment
        assertEquals(listOf("Alba sofa", "Nora armchair"), list.rows(R.id.fragment_furniture_recycler, R.id.item_furniture_name))
        // Row 0, the product being replaced, is selected when the list opens.
        assertEquals(listOf(0), (list.requireView().findViewById<RecyclerView>(R.id.fragment_furniture_recycler).adapter as CategoryChildAdapter).selectedPositions)
        assertTrue((screen.getController(ControllerKey.CATALOG_REPLACEMENT_IN_VISUALIZATION) as CatalogController).isActive)

        // Tapping row 1 replaces the project's only configuration instead of adding one.
        list.tapProduct(1)
        assertEquals(listOf("Nora armchair"), project.allConfigurations().map { it.furniture().name() })
        // The scene now holds parts of the new configuration only.
        assertEquals(listOf(project.allConfigurations().single().instanceId()), loadedConfigurations())
    }

    /** The datasheet button shows the selected product's datasheet in the panel (key ordinal 24), which its close button takes away. */
    @Test
    fun theDatasheetButtonShowsTheSelectedProductsDatasheet() {
        press(ButtonInput.DATASHEET)
        val panel = panel!!
        // The datasheet panel runs under its own controller, CATALOG_DATASHEET_IN_VISUALIZATION.
        assertTrue((screen.getController(ControllerKey.CATALOG_DATASHEET_IN_VISUALIZATION) as CatalogController).isActive)
        val recycler = (panel.screen() as DatasheetFragment).requireView().findViewById<RecyclerView>(R.id.fragment_description_recycler)
        // The datasheet's list may start without an adapter, hence the ?: 0 while polling.
        TestBackend.await { (recycler.adapter?.itemCount ?: 0) > 0 }
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        // Collects the visible texts of a view tree in depth-first order; hidden TextViews are
        // left out, so buttons that are not shown do not count.
        fun View.texts(): List<String> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
            else listOfNotNull((this as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())
        // Its card has no "Display in 3D" button: the product is in the 3D screen already.
        assertEquals(listOf("Alba sofa", "Indicative price", "€899.00", "Bookmarks", "Add to cart", "See on website"),
            recycler.findViewHolderForAdapterPosition(0)!!.itemView.texts().filter { it.isNotEmpty() })

        // Its back button, a close button at its root, closes the panel and leaves the screen open.
        panel.requireView().findViewById<View>(R.id.fragment_catalog_back_button).performClick()
        idle()
        // this.panel reads the property again, since the local panel still holds the removed
        // fragment.
        assertNull(this.panel)
        // Closing the panel does not finish the activity.
        assertFalse(screen.isFinishing)
    }

    /** Back goes back in the panel's catalog, then at its root closes the panel, the screen staying open. */
    @Test
    fun backGoesBackInThePanelsCatalogThenClosesThePanel() {
        press(ButtonInput.ADD_FURNITURE)
        // The main tab shows the catalog list.
        panel!!.requireView().findViewById<View>(R.id.multi_catalog_main_button).performClick()
        idle()
        val catalogs = panel!!.screen() as CatalogListFragment
        // Called to wait for the list and lay it out before its first row is tapped.
        catalogs.rows(R.id.recycler, R.id.item_catalog_name)
        catalogs.requireView().findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // Tapping a catalog replaces the list with that catalog's screen inside the same panel.
        assertFalse(panel!!.screen() is CatalogListFragment)

        // The first back pops the catalog's screen and returns to the list.
        screen.onBackPressed()
        idle()
        assertTrue(panel!!.screen() is CatalogListFragment)
        // At the list, which is the tab's root, back closes the whole panel.
        screen.onBackPressed()
        idle()
        assertNull(panel)
        assertFalse(screen.isFinishing)
    }
}
