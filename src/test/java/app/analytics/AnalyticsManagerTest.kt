/*
 * Checks that the stored consent flag, applied through applyTrackingState, gates every analytics
 * event. It also checks that an event sent with consent carries the expected category, action,
 * shortened label and user id, and that opening home logs its screen view. All checks read the
 * events recorded by the Firebase instance.
 */
package app.analytics

import app.analytics2.AnalyticsEvents
import app.analytics2.EventSink
import app.base.HomeNavigationActivity
import com.example.app.core.database.cache.Cache
import com.talrerel.osmose.core.database.CacheHolder
import app.base.common.storage.prefs.PreferenceStore
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val firebase = FirebaseAnalytics.getInstance(app)

    @Test
    fun theConsentSwitchTurnsCollectionOnAndOff() {
        PreferenceStore.putBoolean(app, "ANALYTICS_STATE", false)
        AnalyticsManager.applyTrackingState(app)
        // Cleared after the consent change so that only the action reported next is counted.
        firebase.events.clear()
        AnalyticsEvents.reportAction(EventSink.UserAction.START)
        assertTrue(firebase.events.isEmpty())

        (CacheHolder.instance!!.cacheManager.userInfos() as Cache).save(listOf(mapOf("_id" to 1L, "user_id" to "store", "secondary_user_id" to "seller")))
        PreferenceStore.putBoolean(app, "ANALYTICS_STATE", true)
        AnalyticsManager.applyTrackingState(app)
        // A 150-character label is cut to 100 characters in the event.
        AnalyticsEvents.reportAction(EventSink.UserAction.SEND_CART, "x".repeat(150))
        // Starting the home activity logs a screen_view named home, which becomes the last
        // recorded event.
        Robolectric.buildActivity(HomeNavigationActivity::class.java).setup()

        val (name, action) = firebase.events.first()
        assertEquals("inn_action", name)
        assertEquals("application", action.getString("category"))
        assertEquals("sendCart", action.getString("action"))
        assertEquals(100, action.getString("label")!!.length)
        // Taken from the saved user row's secondary_user_id, not from its user_id.
        assertEquals("seller", action.getString("user_id"))
        val (screenEvent, screen) = firebase.events.last()
        assertEquals("screen_view", screenEvent)
        assertEquals("home", screen.getString("screen_name"))
    }
}
