/*
 * Drives the home screen under Robolectric over a small cache that is filled before each test: two
 * photos, a homepage with one shortcut, a trend with one point, and the furniture that both of
 * them lead to. Each test builds HomeNavigationActivity and reaches its views through the single
 * HomeFragment. After every action it calls idle() so the main looper runs posted work, because
 * pager moves, popups and panels only settle once queued tasks run. The helper extensions form the
 * shared path: home() finds the fragment, view() searches only that fragment's view tree, and
 * controller() exposes the HOME state the assertions read.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.InnersenseViewPager
import app.base.HomeNavigationActivity
import app.cache.manager.CacheManager
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import com.google.firebase.analytics.FirebaseAnalytics
import com.talrerel.osmose.android.activities.VideoActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.showcase.ModeResolver
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.core.database.CacheHolder
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home screen over a cache holding one homepage and one trend with a point on a sofa. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun fillCache() {
        // The ids tie the rows together: homepage 10 and trend 20 point at photos 1 and 2, point
        // 30 links trend 20 to furniture 100, and the homepage shortcut also names furniture 100.
        val manager = CacheHolder.instance!!.cacheManager
        // Local helper that saves a set of rows into the cache of one type in a single call,
        // turning the vararg rows into the list that save takes.
        fun save(type: CacheManager.CacheType, vararg rows: Map<String, Any?>) = manager.getOrCreateCache(type).save(rows.toList())
        save(CacheManager.CacheType.DOCUMENTS, mapOf("_id" to 1L, "url" to "http://localhost/home.jpg"), mapOf("_id" to 2L, "url" to "http://localhost/trend.jpg"))
        save(CacheManager.CacheType.HOMEPAGES, mapOf("_id" to 10L, "photo_id" to 1L, "position" to 0L,
            "shortcuts" to """[{"title":"Sofas","subtitle":"All our sofas","furniture_id":100}]"""))
        // Position 1 after the homepage's 0 puts the trend second, which is why index 1 of both
        // the pager and the slide list is the trend.
        save(CacheManager.CacheType.TRENDS, mapOf("_id" to 20L, "photo_id" to 2L, "position" to 1L))
        // The point sits at x 50, y 60, the same coordinates that the marker taps dispatch.
        save(CacheManager.CacheType.PPOIS, mapOf("_id" to 30L, "trend_id" to 20L, "furniture_id" to 100L, "x" to 50.0, "y" to 60.0))
        // has_datasheet 0 goes with the popup's infos button being GONE while the visualize button
        // shows.
        save(CacheManager.CacheType.FURNITURES, mapOf("_id" to 100L, "name" to "Oslo sofa", "catalog_id" to 1L,
            "short_description" to "Three seats", "is_displayable" to 1L, "has_datasheet" to 0L))
    }

    /**
     * Advances the paused main looper by two seconds of virtual time, running the delayed tasks
     * queued in that span.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * setup() takes the activity through create, start and resume, and idle() then lets the slides
     * load.
     */
    private fun open(): HomeNavigationActivity =
        Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get().also { idle() }

    /**
     * single() fails unless exactly one HomeFragment is attached.
     */
    private fun HomeNavigationActivity.home() =
        supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    private fun HomeNavigationActivity.controller() = getController(Controller.ControllerKey.HOME) as HomeController

    /**
     * Searches only the home fragment's view, so popup ids found this way must be laid out inside
     * that fragment.
     */
    private fun <T : View> HomeNavigationActivity.view(id: Int): T = home().requireView().findViewById(id)

    /**
     * Looks only at direct children of the content frame and yields null when no showcase overlay
     * has been added.
     */
    private fun HomeNavigationActivity.showcase() = findViewById<ViewGroup>(android.R.id.content).let { content ->
        (0 until content.childCount).map(content::getChildAt).filterIsInstance<FancyShowCaseView>().firstOrNull()
    }

    /** In landscape the slides take the whole width, and arrows tell where more slides are. */
    @Test
    @Config(qualifiers = "land")
    fun theSlidesShowAndAMarkerTappedOnTheTrendOpensItsFurniture() {
        val activity = open()
        val pager = activity.view<InnersenseViewPager>(R.id.fragment_home_pager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals("Inspirations", activity.view<TextView>(R.id.fragment_home_primary_button).text.toString())
        assertEquals("Catalog", activity.view<TextView>(R.id.fragment_home_secondary_button).text.toString())
        val indicators = activity.home().requireView()
        assertEquals(View.VISIBLE, indicators.findViewById<View>(R.id.fragment_home_swipe_right).visibility)

        // Moving to the last page hides the right arrow and shows the left one.
        pager.currentItem = 1
        idle()
        assertEquals(View.VISIBLE, indicators.findViewById<View>(R.id.fragment_home_swipe_left).visibility)
        assertEquals(View.GONE, indicators.findViewById<View>(R.id.fragment_home_swipe_right).visibility)
        val trend = activity.home().childFragmentManager.fragments.filterIsInstance<SlideTrendFragment>().single()
        val photo = trend.requireView() as InteractiveImageView
        // Markers are placed before the tap so that the touch lands on one.
        photo.updateMarkers()
        fun tapTheMarker() {
            // A down at 0 ms and an up at 10 ms, both at the point's coordinates, make a short
            // tap.
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 60f, 0))
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50f, 60f, 0))
            idle()
        }
        tapTheMarker()
        assertEquals("Oslo sofa", activity.view<TextView>(R.id.item_popup_name).text.toString())
        assertEquals("Three seats", activity.view<TextView>(R.id.item_popup_description).text.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.item_popup_visualize).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.item_popup_infos).visibility)
        activity.view<View>(R.id.item_popup_visualize).performClick()
        // Visualize leaves a pending FURNITURE load for the sofa in ProjectLauncher.
        assertEquals(ProjectRequest.LoadType.FURNITURE, ProjectLauncher.pending!!.loadType)
        assertEquals("Oslo sofa", ProjectLauncher.pending!!.furniture!!.name())

        // Back closes the popup and clears the marker, before it leaves the screen: a new tap
        // selects the point again instead of clearing an active marker.
        activity.onBackPressed()
        idle()
        // Back was spent on the popup, so the point is cleared and the activity keeps running.
        assertNull(activity.controller().state.selectedPoint)
        assertFalse(activity.isFinishing)
        tapTheMarker()
        assertEquals(100L, activity.controller().state.selectedPoint!!.furnitureId)
    }

    @Test
    fun choosingASlideInTheListMovesThePagerAndSwipingMovesTheSelection() {
        val activity = open()
        activity.view<View>(R.id.fragment_home_primary_button).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fragment_home_primary_container).visibility)
        val grid = activity.home().childFragmentManager.fragments.filterIsInstance<HomeSlideGridFragment>().single()
        val recycler = grid.requireView().findViewById<RecyclerView>(R.id.fragment_home_slides_recycler)
        // Robolectric does not lay views out on its own; without this measure and layout,
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 400, 800)
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val pager = activity.view<InnersenseViewPager>(R.id.fragment_home_pager)
        assertEquals(1, pager.currentItem)
        // In portrait the trend beside a homepage peeks in.
        assertEquals(1f, pager.adapter!!.getPageWidth(0))
        assertEquals(HomeFragment.PAGE_SIZE_WITH_HORIZONTAL_SCROLL, pager.adapter!!.getPageWidth(1))
        // Choosing a slide also closes the list panel.
        assertFalse(activity.view<View>(R.id.fragment_home_primary_container).visibility == View.VISIBLE)
        assertEquals(activity.controller().state.slides[1], activity.controller().state.selectedSlide)

        // Setting the page directly, as a swipe would, moves the controller's selectedSlide back
        // to slides[0].
        pager.currentItem = 0
        idle()
        assertEquals(activity.controller().state.slides[0], activity.controller().state.selectedSlide)
    }

    @Test
    fun theHomeTipShowsAndTheVideoButtonPlaysThePresentation() {
        val activity = open()
        assertNotNull(activity.showcase())

        // A furniture shortcut of the homepage shows its furniture, and analytics have the tap.
        val firebase = FirebaseAnalytics.getInstance(activity).apply { setAnalyticsCollectionEnabled(true) }
        // Analytics collection is switched on just before, so this shortcut tap is recorded in the
        // events checked below.
        activity.home().childFragmentManager.fragments.filterIsInstance<SlideHomepageFragment>().single()
            .requireView().findViewById<View>(R.id.item_homepage_shortcut_layout).performClick()
        idle()
        assertEquals("Oslo sofa", activity.view<TextView>(R.id.item_popup_name).text.toString())
        // The recorded event must be select_content, with item_id equal to the shortcut's title.
        assertTrue(firebase.events.any { (name, it) -> name == "select_content" && it.getString("item_id") == "Sofas" })

        activity.view<View>(R.id.fragment_home_search_button).performClick()
        // The video button starts VideoActivity and puts the URL resource in the url_key extra,
        // which is read back from the recorded intent.
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(activity.getString(R.string.home_video_url), video.getStringExtra("url_key"))
        // After the button press, ModeResolver.shouldShow is still expected to return true for the
        // video key.
        assertTrue(ModeResolver.shouldShow(activity, "HOME_SCREEN_VIDEO_ID"))
    }

    @Test
    fun aSlideLoadingErrorShowsToTheUser() {
        // This row is saved after @Before, so the cache now holds two homepages, one of them with
        // unparsable shortcuts and no photo.
        CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.HOMEPAGES)
            .save(listOf(mapOf("_id" to 11L, "shortcuts" to "{broken")))
        val activity = open()
        assertNotNull(ShadowToast.getTextOfLatestToast())
        // The count is 0, not 2: one bad row leaves the pager with no slides at all, trend
        // included, while a toast reports the failure.
        assertEquals(0, activity.view<InnersenseViewPager>(R.id.fragment_home_pager).adapter!!.count)
    }

    @Test
    fun theOpenPanelSurvivesARecreation() {
        // The ActivityController is kept, not its activity, so that recreate() can be called on
        // it.
        val screen = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup()
        idle()
        screen.get().view<View>(R.id.fragment_home_primary_button).performClick()
        idle()

        // recreate() rebuilds the activity from saved state, and the open panel and its back
        // button must come back visible.
        screen.recreate()
        idle()
        val activity = screen.get()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fragment_home_primary_container).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fragment_home_back).visibility)
        activity.onBackPressed()
        idle()
        assertFalse(activity.view<View>(R.id.fragment_home_primary_container).visibility == View.VISIBLE)
    }
}
