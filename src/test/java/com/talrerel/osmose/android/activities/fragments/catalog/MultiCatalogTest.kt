package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Looper.getMainLooper
import android.view.View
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

    @Test
    fun thePanelShowsItsTabsAndEachTabItsCatalog() {
        val configuration = openInConfigurator(1)
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val catalog = configuration.furniture().catalog()
        val company = (CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COMPANIES) as CompanyCache).getCompany(catalog!!)
        val collection = CatalogItem(CatalogItem.DisplayMode.COLLECTION, catalog, company, collection = configuration.collection())
        val panel = MultiCatalogFragment.newInstance(ControllerKey.MULTI_CATALOG_IN_VISUALIZATION, CatalogItem.createRootItem(activity),
            collection, CatalogItem(CatalogItem.DisplayMode.BOOKMARKS, catalog, company))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        idle()

        val tabs = listOf(R.id.multi_catalog_collection_button, R.id.multi_catalog_main_button, R.id.multi_catalog_bookmarks_button).map { activity.findViewById<TextView>(it) }
        assertEquals(listOf("Collection", "Catalog", "Bookmarks"), tabs.map { it.text.toString() })
        assertTrue(tabs.all { it.visibility == View.VISIBLE })
        assertEquals(listOf(true, false, false), tabs.map { it.isActivated })
        // The collection's tab lists its displayable products, with the catalog's search button.
        fun shown() = panel.childFragmentManager.fragments.single() as CatalogFragment
        assertEquals(listOf("Alba sofa", "Nora armchair"), shown().childFragmentManager.fragments.single().rows(R.id.fragment_furniture_recycler, R.id.item_furniture_name))
        assertEquals(View.VISIBLE, panel.requireView().findViewById<View>(R.id.fragment_catalog_search_button).visibility)
        assertEquals(collection, (activity.getController(ControllerKey.COLLECTION_IN_VISUALIZATION) as CatalogController).state().itemLoader!!.items.single())

        // The catalog's tab slides in the catalog list, under its own controller.
        tabs[1].performClick()
        idle()
        assertEquals(listOf(false, true, false), tabs.map { it.isActivated })
        assertEquals(listOf("Living room", "Bedroom"), (shown().childFragmentManager.fragments.single() as CatalogListFragment).rows(R.id.recycler, R.id.item_catalog_name))
    }
}
