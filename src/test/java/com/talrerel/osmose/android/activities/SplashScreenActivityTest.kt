package com.talrerel.osmose.android.activities

import com.talrerel.osmose.android.AppLauncher
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    @Test
    fun launcherIsTheSplashAndShowsItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        assertTrue(AppLauncher.visibleTexts(activity.window.decorView).contains("Osmose"))
    }
}
