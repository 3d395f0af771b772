/*
 * Opens a product's datasheet from the home's catalog and checks its sections, buttons, album and
 * analytics under Robolectric. The cache holds one catalog with one category and two products. One
 * has a price, eco-tax, link, collection, photos, sizes and extra fields, and the other has little
 * besides a name, so each section's presence is checked both ways. openDatasheet taps through
 * catalog, category and product, and sections() lays out the datasheet's recycler so each
 * section's visible texts can be read. The buttons are checked by the state they leave in
 * BookmarkStorage, ProjectLauncher and CartStore, and by the activity they start.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.base.HomeNavigationActivity
import app.cart.CartStore
import app.cache.manager.CacheManager.CacheType
import app.internal.configurator.core.services.util.ProjectLauncher
import app.lib.common.core.database.storage.BookmarkStorage
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.analytics.AnalyticsManager
import app.base.common.storage.prefs.PreferenceStore
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The datasheet of a product tapped in the home's catalog, and its album. */
@RunWith(RobolectricTestRunner::class)
class DatasheetTest {

    @Before
    fun fillCache() {
        val manager = CacheHolder.instance!!.cacheManager
        fun save(type: CacheType, vararg rows: Map<String, Any?>) = manager.getOrCreateCache(type).save(rows.toList())
        // The version row turns the cart on; the first test expects an Add to cart button.
        save(CacheType.VERSION, mapOf("_id" to 1L, "cart_enabled" to true))
        save(CacheType.COMPANIES, mapOf("_id" to 1L))
        save(CacheType.CATALOGS, mapOf("_id" to 1L, "name" to "Living room", "company_id" to 1L))
        save(CacheType.CATEGORIES, mapOf("_id" to 10L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L))
        // Three photo documents with ids 1 to 3; the sofa uses 1 as its photo and 2 and 3 as its
        // album.
        save(CacheType.DOCUMENTS, *(1L..3L).map { mapOf("_id" to it, "internal_id" to it, "url" to "files/photo$it.png") }.toTypedArray())
        // Collection 5 gives the sofa its collection name and technical text.
        save(CacheType.COLLECTIONS, mapOf("_id" to 5L, "name" to "Alba", "technical_information" to "Oak frame"))
        // The price 899.0 and eco-tax 12.5 show as €899.00 and €12.50, and x and y show as a width
        // of 180 cm and a height of 85 cm. The dynamic fields are listed by position, so Style
        // comes before Seats, though they are saved the other way round.
        save(CacheType.FURNITURES,
            mapOf("_id" to 100L, "name" to "Alba sofa", "reference" to "ALB-2S", "catalog_id" to 1L, "category_id" to 10L,
                "price" to 899.0, "ecotax" to 12.5, "url" to "https://shop.example/alba", "is_displayable" to true, "collection_id" to 5L,
                "description" to "A two-seat sofa", "photo_id" to 1L, "album_photo_ids" to listOf(2L, 3L),
                "x" to 180.0, "y" to 85.0, "materials" to "Oak, linen", "parcel_count" to 2,
                "dynamic_fields" to listOf(mapOf("name" to "Seats", "value" to "2", "position" to 2), mapOf("name" to "Style", "value" to "Nordic", "position" to 1))),
            mapOf("_id" to 101L, "name" to "Alba cushion", "catalog_id" to 1L, "category_id" to 10L))
    }

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Returns the item views of the given recycler, after a layout on a 1000 by 4000 box gives its
     * rows view holders; unbound positions are dropped.
     */
    private fun Fragment.rows(recycler: RecyclerView): List<View> {
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        return (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Collects the visible, non-empty texts of a view tree in depth-first order.
     */
    private fun View.texts(): List<String> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
        else listOfNotNull((this as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()?.takeIf { it.isNotEmpty() })

    /** Opens the catalog from home and taps the product at [position] of the only category. */
    private fun openDatasheet(position: Int): Pair<HomeNavigationActivity, DatasheetFragment> {
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.fragment_home_secondary_button).performClick()
        idle()
        fun catalog() = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<CatalogFragment>().single().childFragmentManager.fragments.single()
        /** Taps the row [index] of the catalog's screen once its list (loaded on another thread) shows it. */
        fun tap(recycler: Int, index: Int) {
            TestBackend.await { catalog().let { it.rows(it.requireView().findViewById(recycler)).size > index } }
            catalog().let { it.rows(it.requireView().findViewById(recycler)) }[index].performClick()
            idle()
        }
        // Taps row 0 twice, first for the catalog list's only catalog and then for its only
        // category, then the product at position in the product list.
        tap(R.id.recycler, 0)
        tap(R.id.recycler, 0)
        tap(R.id.fragment_furniture_recycler, position)
        return activity to catalog() as DatasheetFragment
    }

    /**
     * Reads the rows first and idles afterwards, so work posted while binding them runs before the
     * next read.
     */
    private fun DatasheetFragment.sections() = rows(requireView().findViewById(R.id.fragment_description_recycler)).also { idle() }

    @Test
    fun aTappedProductShowsItsDatasheetAndItsButtonsWork() {
        val (activity, datasheet) = openDatasheet(0)
        val sections = datasheet.sections()
        val texts = sections.flatMap { it.texts() }
        // The top card shows the name, the price with its eco-tax and four buttons; a product with
        // no price, link or 3D shows fewer, as the last test checks.
        assertEquals(listOf("Alba sofa", "Indicative price", "€899.00", "Including eco-tax €12.50", "Bookmarks", "Display in 3D", "Add to cart", "See on website"),
            sections[0].texts())
        assertTrue(texts.containsAll(listOf("Collection : Alba", "Oak frame", "A two-seat sofa")))
        // The details section lists reference, sizes, materials and parcel count, then the dynamic
        // fields by position.
        assertEquals(listOf("Reference:", "ALB-2S", "Width:", "180 cm", "Height:", "85 cm", "Materials:", "Oak, linen",
            "Parcels:", "2", "Style", "Nordic", "Seats", "2"),
            sections.single { it.findViewById<View>(R.id.fragment_description_details_moreinfo_container) != null }.texts())

        // Each button sits in a wrapper whose first child takes the click; the first container
        // holds Bookmarks, then Display in 3D.
        val buttons = sections[0].findViewById<ViewGroup>(R.id.fragment_description_details_buttons_container_1)
        buttons.getChildAt(0).let { (it as ViewGroup).getChildAt(0) }.performClick()
        idle()
        assertTrue(BookmarkStorage.isBookmarked(100L))
        // The sections are read again so that the icon's state is that of the rebound row.
        assertTrue(datasheet.sections()[0].findViewById<View>(R.id.item_datasheet_button_icon).isSelected)

        buttons.getChildAt(1).let { (it as ViewGroup).getChildAt(0) }.performClick()
        // Display in 3D leaves the sofa as the pending furniture to open.
        assertEquals("Alba sofa", ProjectLauncher.pending!!.furniture!!.name())
        // The second container, found through the first one's parent, holds Add to cart, then See
        // on website.
        val buttons2 = (buttons.parent as ViewGroup).findViewById<ViewGroup>(R.id.fragment_description_details_buttons_container_2)
        buttons2.getChildAt(0).let { (it as ViewGroup).getChildAt(0) }.performClick()
        // The cart's single entry is a configuration of the sofa at its 899.0 price.
        assertEquals("Alba sofa" to 899.0, CartStore.entries().single().configuration!!.furniture().let { it.name() to it.price() })
        buttons2.getChildAt(1).let { (it as ViewGroup).getChildAt(0) }.performClick()
        // The website button starts a view intent on the product's url.
        assertEquals(Intent.ACTION_VIEW to "https://shop.example/alba", shadowOf(activity).nextStartedActivity.let { it.action to it.dataString })
    }

    @Test
    fun aPhotoOfTheStripOpensTheAlbumFullScreenAtThatPhoto() {
        val (_, datasheet) = openDatasheet(0)
        // The strip keeps its photos when the datasheet's view is made again, as on a return from the back stack.
        datasheet.sections()
        // Detaching and attaching rebuilds the datasheet's view, and commitNow applies each step
        // at once.
        datasheet.parentFragmentManager.beginTransaction().detach(datasheet).commitNow()
        datasheet.parentFragmentManager.beginTransaction().attach(datasheet).commitNow()
        idle()
        // Section 2 holds the photo strip.
        val strip = datasheet.sections()[2].findViewById<RecyclerView>(R.id.fragment_description_album_recycler)
        val photos = datasheet.rows(strip)
        // The strip shows the photo and the two album photos: ids 1, 2 and 3.
        assertEquals(3, photos.size)
        // Tapping the third photo opens the album as a child fragment.
        photos[2].performClick()
        idle()
        val album = datasheet.childFragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag") as FurnitureAlbumFragment
        val pager = album.requireView().findViewById<ViewPager>(R.id.fragment_fullscreen_album_pager)
        assertEquals(3, pager.adapter!!.count)
        // The pager opens on index 2, the tapped photo.
        assertEquals(2, pager.currentItem)

        // A tap anywhere on the album closes it.
        album.requireView().performClick()
        idle()
        assertEquals(null, datasheet.childFragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag"))
    }

    @Test
    fun theDatasheetsOpeningAndTheTimeSpentOnItAreReported() {
        val app = RuntimeEnvironment.getApplication()
        // Analytics is turned on in the preferences and then applied, before the datasheet opens.
        PreferenceStore.putBoolean(app, "ANALYTICS_STATE", true)
        AnalyticsManager.applyTrackingState(app)
        val events = FirebaseAnalytics.getInstance(app).events
        val (_, datasheet) = openDatasheet(0)
        // Opening the datasheet records an event whose action is datasheet.
        assertEquals("datasheet", events.last().second.getString("action"))
        Thread.sleep(3_100) // the time is reported past 3 s
        // Removes the HomeFragment, parent of the CatalogFragment that holds the datasheet, taking
        // the datasheet down with it; the timing event is expected after that.
        datasheet.requireActivity().supportFragmentManager.beginTransaction().remove(datasheet.requireParentFragment().requireParentFragment()).commitNow()
        // The timing event names the variable and the product.
        val timing = events.first { it.first == "inn_timing" }.second
        assertEquals("datasheet" to "Alba sofa", timing.getString("variable") to timing.getString("product_name"))
    }

    @Test
    fun aProductWithoutPriceLinkOr3dShowsNoneOfTheirButtonsNorEmptySections() {
        // Position 1 is the cushion, saved with no price, url, photos or displayable flag.
        val (_, datasheet) = openDatasheet(1)
        val sections = datasheet.sections()
        // Only its name and the bookmarks button remain.
        assertEquals(listOf("Alba cushion", "Bookmarks"), sections[0].texts())
        assertEquals(View.GONE, sections[0].findViewById<View>(R.id.fragment_description_details_buttons_container_2).visibility)
        // With no photos, the album section is left out entirely.
        assertFalse(sections.any { it.findViewById<View>(R.id.fragment_description_album_recycler) != null })
    }
}
