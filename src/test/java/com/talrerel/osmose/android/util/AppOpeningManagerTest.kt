/*
 * Drives AppOpeningManager through its link activity and checks where each kind of opening leads.
 * fillCache seeds the cache with two catalogs, one company, two furnitures and one category so
 * that links have something to resolve. open() starts LinkActivity on a link and waits for one of
 * three outcomes: the activity finishing, a new ProjectLauncher.pending request, or a started
 * screen. The startup test calls attach directly and steps the main looper by hand, so it can see
 * the session wait and the link wait settle separately. The last test calls the static parsers
 * without any activity.
 */
package com.talrerel.osmose.android.util

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.cache.manager.CacheManager
import app.project.ui.CatalogLoaderTask
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import com.example.app.core.database.cache.Cache
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.util.AppOpeningManager.DeepLinkType
import com.talrerel.osmose.core.database.CacheHolder
import app.internal.configurator.core.services.util.TimeoutJob
import io.branch.referral.Branch
import java.time.Duration
import java.util.concurrent.TimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppOpeningManagerTest {

    @Before
    fun fillCache() {
        // Catalog 1 is the main one and belongs to company 1. Furniture 7 (reference CH-01) and
        // category 3 sit in catalog 1, and furniture 8 (reference BD-01) sits in catalog 2; the
        // link tests resolve against exactly these ids.
        val caches = CacheHolder.instance!!.cacheManager
        (caches.catalogs() as Cache).save(listOf(mapOf("_id" to 1L, "name" to "Living", "is_main" to true, "company_id" to 1L), mapOf("_id" to 2L, "name" to "Beds")))
        caches.getOrCreateCache(CacheManager.CacheType.COMPANIES).save(listOf(mapOf("_id" to 1L)))
        (caches.furnitures() as Cache).save(listOf(mapOf("_id" to 7L, "name" to "Chair", "reference" to "CH-01", "catalog_id" to 1L),
            mapOf("_id" to 8L, "name" to "Bed", "reference" to "BD-01", "catalog_id" to 2L)))
        (caches.categories() as Cache).save(listOf(mapOf("_id" to 3L, "name" to "Seats", "catalog_id" to 1L)))
    }

    @Test
    fun theStartWaitsForTheSessionAndForTheLinkUntilItTimesOut() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = AppOpeningManager()
        manager.attach(activity, AppOpeningManager.OpeningOrigin.APP_START)
        // After attach and one idle, the link has arrived and the AR support has resumed, yet
        // nothing opens because the session has not been reported as started.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(manager.deepLinkReceived && manager.arSupport.resumed)
        assertNull(shadowOf(activity).nextStartedActivity)

        // The home screen starts only once the session flag is set and continueStartup runs again.
        manager.sessionStarted = true
        manager.continueStartup()
        // nextStartedActivity removes the intent it returns, so the later null check only sees
        // what the second attach starts.
        assertEquals(HomeNavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Branch drops the session request: the start goes on when the wait for a link times out.
        manager.attach(activity, AppOpeningManager.OpeningOrigin.APP_START)
        Branch.getInstance().clearPendingRequests()
        manager.sessionStarted = true
        // With the request dropped, the link wait can only end by its timeout. 100 ms before
        // TIMEOUT_MILLIS nothing has started; 100 ms after it, the manager holds a
        // TimeoutException and has opened the home screen anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeoutJob.TIMEOUT_MILLIS - 100))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(manager.deepLinkError is TimeoutException)
        assertEquals(HomeNavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachLinkTypeOpensItsTargetOrShowsTheWrongLinkError() {
        // Links here spell the deepLinkType value in lower case while the parser test uses upper
        // case, so both spellings are accepted.
        val home = open("osmose://open?deepLinkType=home_opening")
        assertEquals(HomeNavigationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // The datasheet link names the furniture by reference. The request handed to
        // ProjectLauncher carries the cached furniture with id 7 before the visualization screen
        // opens.
        val datasheet = open("osmose://open?deepLinkType=datasheet_opening&catalogId=1&furnitureRef=CH-01")
        assertEquals(ProjectRequest.LoadType.DATASHEET, ProjectLauncher.pending!!.loadType)
        assertEquals(7L, ProjectLauncher.pending!!.furniture!!.id())
        assertEquals(VisualizationActivityPortrait::class.java.name, shadowOf(datasheet).nextStartedActivity.component!!.className)
        // A reference is looked up in the link's catalog, not in the current one.
        val other = open("osmose://open?deepLinkType=datasheet_opening&catalogId=2&furnitureRef=BD-01")
        assertEquals(8L, ProjectLauncher.pending!!.furniture!!.id())
        assertEquals(VisualizationActivityPortrait::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)

        // A furniture link names the furniture by id, and its external_token_id value is stored in
        // preferences under EXTERNAL_TOKEN_ID.
        val furniture = open("osmose://open?deepLinkType=furniture_opening&catalogId=1&furnitureId=7&external_token_id=tok")
        assertEquals(ProjectRequest.LoadType.FURNITURE, ProjectLauncher.pending!!.loadType)
        assertEquals(VisualizationActivityPortrait::class.java.name, shadowOf(furniture).nextStartedActivity.component!!.className)
        assertEquals("tok", PreferenceStore.getString(furniture, "EXTERNAL_TOKEN_ID"))

        // These links name a missing furniture, a catalog that is not cached, an unknown or absent
        // category, or an unknown type, and every one must end with the same toast and a finishing
        // activity.
        for (link in listOf(
            "osmose://open?deepLinkType=furniture_opening&catalogId=1&furnitureId=99",
            "osmose://open?deepLinkType=datasheet_opening&catalogId=5&furnitureId=7",
            "osmose://open?deepLinkType=category_opening&categoryId=404",
            "osmose://open?deepLinkType=category_opening",
            "osmose://open?deepLinkType=unknown",
        )) {
            // Resetting makes sure the toast that is checked belongs to this link and not to the
            // one before it.
            ShadowToast.reset()
            val activity = open(link)
            assertEquals(link, "This link does not lead to any product of the app.", ShadowToast.getTextOfLatestToast())
            assertTrue(link, activity.isFinishing)
        }
        ShadowToast.reset()
        // A known category opens a screen instead of showing a toast. That screen's intent carries
        // a CatalogItem whose category is the cached id 3.
        val linked = shadowOf(open("osmose://open?deepLinkType=category_opening&categoryId=3")).nextStartedActivity
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(3L, linked.getParcelableExtra<CatalogItem>(CatalogLoaderTask.CATALOG_ITEM_KEY)!!.category!!.id())
    }

    @Test
    fun aBranchLinkOpensItsDeepLinkPath() {
        // The $deeplink_path parameter of the Branch link holds an ordinary open link, and it is
        // followed as if it had been opened directly.
        val activity = open("https://osmose.app.link/a?\$deeplink_path=/open?deepLinkType=home_opening")
        assertEquals(HomeNavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A link with a broken escape, or with nothing after its deep link path, ends its start too.
        for (link in listOf("https://osmose.app.link/a?\$deeplink_path=%zz", "https://osmose.app.link/a?\$deeplink_path=")) {
            // The check only requires that the start ends, either by finishing or by a started
            // screen; which of the two happens is left open.
            assertTrue(link, open(link).let { it.isFinishing || shadowOf(it).nextStartedActivity != null })
        }
    }

    @Test
    fun queryParametersAreReadUpToTheNextOne() {
        // A key's value runs up to the next ampersand. "deepLinkType=&" is therefore an empty
        // value and counts as unrecognised, just as a missing key does.
        assertEquals(DeepLinkType.HOME_OPENING, AppOpeningManager.parseDeepLinkType("x?deepLinkType=HOME_OPENING&a=1"))
        assertEquals(DeepLinkType.NOT_RECOGNIZED, AppOpeningManager.parseDeepLinkType("x?deepLinkType=&a=1"))
        assertEquals(DeepLinkType.NOT_RECOGNIZED, AppOpeningManager.parseDeepLinkType("x?a=1"))
        assertEquals("12", AppOpeningManager.getQueryParam("a?catalogId=12&x=3", "catalogId"))
        assertNull(AppOpeningManager.getQueryParam("a?x=3", "catalogId"))
        // A key without an equals sign yields null, as an absent key does.
        assertNull(AppOpeningManager.getQueryParam("a?x=3&catalogId", "catalogId"))
    }

    /** Opens [link] in the link activity and waits until it leaves, opens a screen or hands a product on. */
    private fun open(link: String): LinkActivity {
        // The request from before the link is kept so the wait can spot a newly handed request by
        // reference identity, even when its contents match the old one.
        val pending = ProjectLauncher.pending
        val activity = Robolectric.buildActivity(LinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        TestBackend.await {
            // peekNextStartedActivity leaves the intent in the queue, so callers can still take it
            // with nextStartedActivity.
            activity.isFinishing || ProjectLauncher.pending !== pending || shadowOf(activity).peekNextStartedActivity() != null
        }
        return activity
    }
}
