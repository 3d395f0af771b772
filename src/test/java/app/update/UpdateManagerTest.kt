/*
 * Drives the in-app update offer through AppUpdateManagerFactory, whose availableVersionCode and
 * installStatus fields are static: set before an activity starts and read after it. Each test
 * opens HomeNavigationActivity and idles the main looper so the posted update callbacks run. It
 * then reads the snackbar through AppLauncher.visibleTexts.
 */
package app.update

import android.os.Looper
import android.widget.TextView
import app.base.HomeNavigationActivity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.talrerel.osmose.android.AppLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {

    /**
     * The fields outlive a test, so they go back to null and 0 here; otherwise the next test would
     * start with an update already offered.
     */
    @After
    fun resetStore() {
        AppUpdateManagerFactory.availableVersionCode = null
        AppUpdateManagerFactory.installStatus = 0
    }

    @Test
    fun anAvailableUpdateIsOfferedAndItsActionInstallsIt() {
        AppUpdateManagerFactory.availableVersionCode = 2
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = AppLauncher.visibleTexts(activity.window.decorView)
        assertTrue(texts.contains("An update is available"))
        val action = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals("Update", action.text.toString())
        action.performClick()
        assertEquals(4, AppUpdateManagerFactory.installStatus)
    }

    @Test
    fun anUpdateDownloadedEarlierIsOfferedAgainOnTheNextScreen() {
        AppUpdateManagerFactory.availableVersionCode = 2
        Robolectric.buildActivity(HomeNavigationActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Setting up the first screen already moves installStatus to 11, and the second screen has
        // to offer the update again from that status.
        assertEquals(11, AppUpdateManagerFactory.installStatus)

        val next = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppLauncher.visibleTexts(next.window.decorView).contains("An update is available"))
    }
}
