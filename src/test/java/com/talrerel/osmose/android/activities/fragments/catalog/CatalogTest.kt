package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.HomeNavigationActivity
import app.cache.manager.CacheManager
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The catalog of the home's secondary panel, over two catalogs with categories and products. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    @Before
    fun fillCache() {
        val manager = CacheHolder.instance!!.cacheManager
        fun save(type: CacheManager.CacheType, vararg rows: Map<String, Any?>) = manager.getOrCreateCache(type).save(rows.toList())
        save(CacheManager.CacheType.COMPANIES, mapOf("_id" to 1L))
        save(CacheManager.CacheType.CATALOGS, mapOf("_id" to 1L, "name" to "Living room", "company_id" to 1L),
            mapOf("_id" to 2L, "name" to "Bedroom", "company_id" to 1L))
        save(CacheManager.CacheType.CATEGORIES, mapOf("_id" to 10L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L),
            mapOf("_id" to 11L, "name" to "Armchairs", "catalog_id" to 1L, "position" to 2L),
            mapOf("_id" to 12L, "name" to "Corner sofas", "catalog_id" to 1L, "parent_id" to 10L, "position" to 1L))
        save(CacheManager.CacheType.FURNITURES, mapOf("_id" to 100L, "name" to "Oslo corner sofa", "catalog_id" to 1L, "category_id" to 12L))
    }

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    private inline fun <reified T : Fragment> HomeNavigationActivity.screen(): T {
        val home = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val catalog = home.childFragmentManager.fragments.filterIsInstance<CatalogFragment>().single()
        return catalog.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun Fragment.rows(id: Int): List<View> = requireView().findViewById<RecyclerView>(id).let { recycler ->
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun List<View>.texts(id: Int) = map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun theHomePanelListsTheCatalogsAndTappingDownReachesTheProducts() {
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.fragment_home_secondary_button).performClick()
        idle()
        val catalogs = activity.screen<CatalogListFragment>().rows(R.id.recycler)
        assertEquals(listOf("Living room", "Bedroom"), catalogs.texts(R.id.item_catalog_name))

        catalogs[0].performClick()
        idle()
        val categories = activity.screen<CatalogCategoryGridFragment>().rows(R.id.recycler)
        assertEquals(listOf("Sofas", "Armchairs"), categories.texts(R.id.item_category_name))

        categories[0].performClick()
        idle()
        val subcategories = activity.screen<CatalogCategoryGridFragment>().rows(R.id.recycler)
        assertEquals(listOf("Corner sofas"), subcategories.texts(R.id.item_category_name))

        subcategories[0].performClick()
        idle()
        val products = activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler)
        assertEquals(listOf("Oslo corner sofa"), products.texts(R.id.item_furniture_name))
    }
}
