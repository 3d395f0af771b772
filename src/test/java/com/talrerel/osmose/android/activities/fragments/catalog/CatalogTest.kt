/*
 * Drives HomeNavigationActivity under Robolectric through the catalog panel of its home: the
 * catalog list, the category grid, the product lists, search, bookmarks, the toolbar button and
 * the catalog background. Before each test, fillCache saves rows straight into the cache manager.
 * These make two catalogs, a category tree (Sofas with the subcategory Corner sofas, plus
 * Armchairs), one product and one capture linked to Corner sofas. Each test opens the activity,
 * sometimes with an intent carrying a CatalogItem, then taps views and idles the main looper for
 * two seconds. screen() walks the fragment tree from home to catalog to the current screen, and
 * rows() waits for a list to fill and lays it out before returning its item views.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.cart.adapter.CategoryImageLoader
import app.cart.adapter.CategoryPlaceholderSetter
import com.talrerel.osmose.android.adapters.CategoryAdapter
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.HomeNavigationActivity
import app.cache.manager.CacheManager
import app.lib.common.core.database.storage.BookmarkStorage
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import app.project.ui.CatalogLoaderTask
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.database.CacheHolder
import core.datalayer.DataCache
import core.datalayer.cached.CategoryStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The catalog of the home's secondary panel, over two catalogs with categories and products. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    @Before
    fun fillCache() {
        // Rows are plain maps keyed by column name, with ids given as Long; each save call writes
        // one cache type.
        val manager = CacheHolder.instance!!.cacheManager
        fun save(type: CacheManager.CacheType, vararg rows: Map<String, Any?>) = manager.getOrCreateCache(type).save(rows.toList())
        // One company with no settings; a later test saves it again with
        // display_catalog_background turned on.
        save(CacheManager.CacheType.COMPANIES, mapOf("_id" to 1L))
        save(CacheManager.CacheType.CATALOGS, mapOf("_id" to 1L, "name" to "Living room", "company_id" to 1L),
            mapOf("_id" to 2L, "name" to "Bedroom", "company_id" to 1L))
        save(CacheManager.CacheType.DOCUMENTS, mapOf("_id" to 1L, "url" to "http://localhost/sofas.png"), mapOf("_id" to 2L, "url" to "http://localhost/armchairs.svg"))
        // Sofas and Armchairs, at positions 1 and 2 with photos 1 and 2, form the top level of
        // catalog 1. Corner sofas has parent 10 and no photo_id, which gives it the placeholder.
        save(CacheManager.CacheType.CATEGORIES, mapOf("_id" to 10L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L, "photo_id" to 1L),
            mapOf("_id" to 11L, "name" to "Armchairs", "catalog_id" to 1L, "position" to 2L, "photo_id" to 2L),
            mapOf("_id" to 12L, "name" to "Corner sofas", "catalog_id" to 1L, "parent_id" to 10L, "position" to 1L))
        // The only product sits in Corner sofas, so it shows both in that category and under
        // Sofas' "See all".
        save(CacheManager.CacheType.FURNITURES, mapOf("_id" to 100L, "name" to "Oslo corner sofa", "catalog_id" to 1L, "category_id" to 12L, "url" to "https://oslo.example/"))
        save(CacheManager.CacheType.SERVER_CAPTURES, mapOf("_id" to 5L, "name" to "Corner lounge"))
        // The capture belongs to Corner sofas only through this link row, and it lists after the
        // product.
        save(CacheManager.CacheType.CATEGORY_CAPTURE_LINK, mapOf("_id" to 1L, "category_id" to 12L, "server_capture_id" to 5L))
    }

    /**
     * Two seconds of looper time cover delayed posts and animations, not only the tasks already
     * due.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Each single() fails the test if the home, the catalog or the target screen is missing or
     * present twice, so it also checks which screen is current.
     */
    private inline fun <reified T : Fragment> HomeNavigationActivity.screen(): T {
        val home = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val catalog = home.childFragmentManager.fragments.filterIsInstance<CatalogFragment>().single()
        return catalog.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The rows of the list [id], once it has some (the catalogs are read on another thread). */
    private fun Fragment.rows(id: Int): List<View> = requireView().findViewById<RecyclerView>(id).let { recycler ->
        TestBackend.await { recycler.adapter!!.itemCount > 0 }
        // Robolectric draws nothing, so the list is measured and laid out on a 1000 by 4000 area.
        // That is large enough for every row to get a bound view holder.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Reads the text of the view [id] in each row, keeping row order.
     */
    private fun List<View>.texts(id: Int) = map { it.findViewById<TextView>(id).text.toString() }

    /** Home's secondary button opens the catalog list, whose first catalog is tapped. */
    private fun openFirstCatalog(activity: HomeNavigationActivity) {
        activity.findViewById<View>(R.id.fragment_home_secondary_button).performClick()
        idle()
        // The first row is Living room, catalog 1.
        activity.screen<CatalogListFragment>().rows(R.id.recycler)[0].performClick()
        idle()
    }

    /**
     * The optional intent becomes the activity's launch intent; null gives a plain launch.
     */
    private fun open(intent: Intent? = null) =
        Robolectric.buildActivity(HomeNavigationActivity::class.java, intent).setup().get().also { idle() }

    /** The item that a link to the category "Corner sofas" opens. */
    private fun linkedItem() = CatalogItem.createItem(RuntimeEnvironment.getApplication(), null,
        (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryStore).getCategory(12L)!!, CatalogItem.EntryMode.EXTERNAL)

    @Test
    fun theHomePanelListsTheCatalogsAndTappingDownReachesTheProducts() {
        val activity = open()
        activity.findViewById<View>(R.id.fragment_home_secondary_button).performClick()
        idle()
        // The catalog list is the panel's first screen.
        val catalogs = activity.screen<CatalogListFragment>().rows(R.id.recycler)
        // Catalogs keep the order in which their rows were saved.
        assertEquals(listOf("Living room", "Bedroom"), catalogs.texts(R.id.item_catalog_name))

        catalogs[0].performClick()
        idle()
        val grid = activity.screen<CatalogCategoryGridFragment>()
        val categories = grid.rows(R.id.recycler)
        // Only the top-level categories of catalog 1 show, ordered by position; Corner sofas
        // belongs to the next level.
        assertEquals(listOf("Sofas", "Armchairs"), categories.texts(R.id.item_category_name))
        val recycler = grid.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The grid has two columns.
        assertEquals(2, (recycler.layoutManager as GridLayoutManager).spanCount)
        // A photo, an SVG photo, and (below) a category without photo: the no-photo placeholder.
        val images = (recycler.adapter as CategoryAdapter).currentItems.map { (it as CategoryAdapter.CategoryItem).state()!!.binder }
        // Each category item's binder is an image loader whose URL ends with the saved document's
        // file name, so the SVG photo gets a loader just like the PNG.
        assertEquals(listOf("sofas.png", "armchairs.svg"), images.map { (it as CategoryImageLoader).photoUrl.substringAfterLast('/') })

        // Opening Sofas shows its subcategory grid, where "See all" is pressed.
        categories[0].performClick()
        idle()
        // "See all" lists the products and captures of the category and its subcategories; back returns.
        activity.findViewById<View>(R.id.fragment_catalog_all_button).performClick()
        idle()
        // The product and the capture both belong to Corner sofas, yet they show under Sofas, so
        // subcategories are included.
        assertEquals(listOf("Oslo corner sofa", "Corner lounge"), activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler).texts(R.id.item_furniture_name))
        activity.onBackPressed()
        idle()
        // Back returns to the Sofas grid, which now lists its subcategory.
        val subcategories = activity.screen<CatalogCategoryGridFragment>().rows(R.id.recycler)
        assertEquals(listOf("Corner sofas"), subcategories.texts(R.id.item_category_name))
        val corner = activity.screen<CatalogCategoryGridFragment>().requireView().findViewById<RecyclerView>(R.id.recycler).adapter as CategoryAdapter
        // Corner sofas has no photo_id, so its binder is the placeholder setter.
        assertTrue((corner.currentItems.single() as CategoryAdapter.CategoryItem).state()!!.binder is CategoryPlaceholderSetter)

        subcategories[0].performClick()
        idle()
        val products = activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler)
        assertEquals(listOf("Oslo corner sofa", "Corner lounge"), products.texts(R.id.item_furniture_name))
        // The info button must start an activity whose data is the product's url.
        products[0].findViewById<View>(R.id.item_furniture_info).performClick()
        assertEquals("https://oslo.example/", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** A category link's home opens the catalog panel at the category. */
    @Test
    fun aLinkedCategoryOpensInThePanel() {
        // The CatalogItem from linkedItem opens the panel straight at Corner sofas, so the product
        // list shows with no taps.
        val activity = open(Intent().putExtra(CatalogLoaderTask.CATALOG_ITEM_KEY, linkedItem()))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_home_secondary_container).visibility)
        // The products and captures of the linked category are listed as if it had been reached by
        // tapping.
        assertEquals(listOf("Oslo corner sofa", "Corner lounge"), activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler).texts(R.id.item_furniture_name))

        // The catalog starts at the category: its back button (a close button there) closes the panel.
        activity.findViewById<View>(R.id.fragment_catalog_back_button).performClick()
        idle()
        // INVISIBLE, not GONE, is the panel's closed state.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.fragment_home_secondary_container).visibility)
    }

    @Test
    fun aCategoryShortcutOfTheHomepageOpensTheCatalogThere() {
        val caches = CacheHolder.instance!!.cacheManager
        // Document 1 is saved again with a new url. Homepage 1 points its photo at that document
        // and holds, as JSON text, one shortcut to category 12.
        caches.getOrCreateCache(CacheManager.CacheType.DOCUMENTS).save(listOf(mapOf("_id" to 1L, "url" to "http://localhost/home.jpg")))
        caches.getOrCreateCache(CacheManager.CacheType.HOMEPAGES)
            .save(listOf(mapOf("_id" to 1L, "photo_id" to 1L, "position" to 0L, "shortcuts" to """[{"title":"Corner sofas","category_id":12}]""")))
        val activity = open()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        home.childFragmentManager.fragments.filterIsInstance<SlideHomepageFragment>().single()
            .requireView().findViewById<View>(R.id.item_homepage_shortcut_layout).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_home_secondary_container).visibility)
        assertEquals(listOf("Oslo corner sofa", "Corner lounge"), activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler).texts(R.id.item_furniture_name))
    }

    /** A long press bookmarks a product; the bookmarks of the drawer, on a new screen, show it and its button removes it. */
    @Test
    fun aLongPressedProductShowsInTheBookmarksUntilItsBookmarkIsRemoved() {
        val activity = open(Intent().putExtra(CatalogLoaderTask.CATALOG_ITEM_KEY, linkedItem()))
        // The long press bookmarks product 100, the first row.
        activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler)[0].performLongClick()
        idle()

        // A second activity is opened, and its drawer must still show the bookmark made in the
        // first one.
        val again = open()
        again.findViewById<View>(R.id.drawer_bookmarks).performClick()
        idle()
        val bookmarks = again.supportFragmentManager.findFragmentById(R.id.drawer_content)!!
        val rows = bookmarks.rows(R.id.fragment_bookmarks_recycler)
        assertEquals(listOf("Oslo corner sofa"), rows.texts(R.id.item_furniture_name))
        // The star in the bookmark row toggles the bookmark off, so the storage must then be empty
        // and the list must update.
        rows.single().findViewById<View>(R.id.item_furniture_bookmark).performClick()
        idle()
        assertEquals(emptyList<Long>(), BookmarkStorage.bookmarkIds())
        // The list must be emptied in place, without reopening the drawer.
        assertEquals(0, bookmarks.requireView().findViewById<RecyclerView>(R.id.fragment_bookmarks_recycler).adapter!!.itemCount)
    }

    /** The search of a catalog lists the products that match; one that matches nothing shows the empty view. */
    @Test
    fun theSearchListsTheMatchingProductsOrTheEmptyView() {
        val activity = open()
        openFirstCatalog(activity)
        activity.findViewById<View>(R.id.fragment_catalog_search_button).performClick()
        idle()
        // Types into the first field of the search area, validates, and returns the results screen
        // once the looper has idled.
        fun search(text: String): CatalogCategoryChildFragment {
            (activity.findViewById<ViewGroup>(R.id.fragment_catalog_search_fields).getChildAt(0) as EditText).setText(text)
            activity.findViewById<View>(R.id.fragment_catalog_search_validate).performClick()
            idle()
            return activity.screen()
        }
        // Matching ignores case. The capture Corner lounge also contains the word but is not
        // listed, so search covers only products.
        assertEquals(listOf("Oslo corner sofa"), search("CORNER").rows(R.id.fragment_furniture_recycler).texts(R.id.item_furniture_name))
        val empty = search("nothing like it").requireView().findViewById<TextView>(android.R.id.empty)
        // With no match, the empty view reports a count of zero.
        assertEquals("0 results", empty.text.toString())
        // Full opacity shows that the empty view has faded in within the two-second idle.
        assertEquals(1f, empty.alpha)
    }

    /** At home the toolbar's button opens the drawer; while the catalog panel shows, it goes back. */
    @Test
    fun theToolbarButtonOpensTheDrawerUnlessThePanelShows() {
        val activity = open()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        fun tapToolbarButton() {
            // The button is taken to be the toolbar's first ImageButton child.
            activity.findViewById<Toolbar>(R.id.toolbar).children.filterIsInstance<ImageButton>().first().performClick()
            idle()
            // The drawer slides on the frames that Robolectric does not draw: its slide ends here.
            drawer.computeScroll()
            idle()
        }
        tapToolbarButton()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // The drawer is closed without animation, so the next steps start from a closed drawer.
        drawer.closeDrawer(GravityCompat.START, false)

        openFirstCatalog(activity)
        // From the category grid, the button goes back one screen to the catalog list.
        tapToolbarButton()
        activity.screen<CatalogListFragment>()
        // At the catalog list the button closes the panel instead of opening the drawer.
        tapToolbarButton()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.fragment_home_secondary_container).visibility)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // With the panel closed, the button opens the drawer again.
        tapToolbarButton()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    /** The search titles the screen "Search"; closing it shows the catalog's title again. */
    @Test
    fun closingTheSearchShowsTheCatalogsTitleAgain() {
        val activity = open()
        openFirstCatalog(activity)
        activity.findViewById<View>(R.id.fragment_catalog_search_button).performClick()
        // Validating an empty search still sets the title to Search.
        activity.findViewById<View>(R.id.fragment_catalog_search_validate).performClick()
        idle()
        assertEquals("Search", activity.title.toString())
        // The search button toggles, so a second tap closes the search.
        activity.findViewById<View>(R.id.fragment_catalog_search_button).performClick()
        idle()
        assertEquals("Living room", activity.title.toString())
    }

    /** The star of a product's cell bookmarks it. */
    @Test
    fun theStarOfAProductBookmarksIt() {
        val activity = open(Intent().putExtra(CatalogLoaderTask.CATALOG_ITEM_KEY, linkedItem()))
        activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler)[0].findViewById<View>(R.id.item_furniture_bookmark).performClick()
        idle()
        // The star stores the product's id, 100, as the only bookmark.
        assertEquals(listOf(100L), BookmarkStorage.bookmarkIds())
        // The row is read again from the list, and its star must now be selected.
        assertTrue(activity.screen<CatalogCategoryChildFragment>().rows(R.id.fragment_furniture_recycler)[0].findViewById<View>(R.id.item_furniture_bookmark).isSelected)
    }

    /** A tap on a bookmark of the drawer opens its product in the 3D configurator. */
    @Test
    fun aTappedBookmarkOpensItsProductIn3D() {
        // Product 100 is bookmarked before launch, so the drawer's list has one row.
        BookmarkStorage.toggle(100L)
        val activity = open()
        activity.findViewById<View>(R.id.drawer_bookmarks).performClick()
        idle()
        // The previous pending request is kept so that the wait below ends only when a different
        // object is pending, compared by identity.
        val pending = ProjectLauncher.pending
        activity.supportFragmentManager.findFragmentById(R.id.drawer_content)!!.rows(R.id.fragment_bookmarks_recycler).single().performClick()
        TestBackend.await { ProjectLauncher.pending !== pending }
        // The new request loads a single furniture.
        assertEquals(ProjectRequest.LoadType.FURNITURE, ProjectLauncher.pending!!.loadType)
        // That furniture is the bookmarked product.
        assertEquals("Oslo corner sofa", ProjectLauncher.pending!!.furniture!!.name())
    }

    /** With the company's backgrounds on, a catalog shows the default background and a category its photo. */
    @Test
    fun theCatalogBackgroundIsTheCategoryPhotoElseTheDefaultOne() {
        // Company 1 is saved again with backgrounds turned on before the activity opens.
        CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COMPANIES)
            .save(listOf(mapOf("_id" to 1L, "display_catalog_background" to 1L)))
        val activity = open()
        openFirstCatalog(activity)
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        fun background() = home.childFragmentManager.fragments.filterIsInstance<CatalogFragment>().single()
            .childFragmentManager.findFragmentByTag("CatalogFragmentBackgroundTag") as CatalogFragmentBackground
        // At catalog level the background is the default drawable.
        assertEquals(R.drawable.catalog_background, background().drawable())
        activity.screen<CatalogCategoryGridFragment>().rows(R.id.recycler)[0].performClick()
        idle()
        // Once the Sofas category is open, the drawable id is 0, meaning no resource: the
        // category's photo is shown instead.
        assertEquals(0, background().drawable())
    }
}
