package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.cache.manager.CacheManager
import app.cart.adapter.SettingsAdapter
import app.settings.items.SettingsItem
import app.ui.dialogs.PasswordDialog
import app.ui.dialogs.QuestionDialog
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import org.junit.After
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

/** The settings from the app's start: the splash downloads the backend stand-in's data, home opens, the drawer opens the settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var backend: BackendStandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CacheManager.cachedAutologin = null
        CacheManager.cachedLanguageCode = null
        backend = TestBackend.start()
    }

    @After
    fun tearDown() = backend.stop()

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The app's start up to home, then the drawer's Settings page. */
    private fun openSettings(): SettingsActivity {
        TestBackend.bindNewService()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        TestBackend.awaitStartup(splash)
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val drawer = home.findViewById<ListView>(R.id.drawer_list)
        val settingsPage = (0 until drawer.adapter.count).first { drawer.adapter.getItem(it) == "Settings" }
        drawer.performItemClick(drawer, settingsPage, 0)
        return reopen(shadowOf(home).nextStartedActivity)
    }

    private fun reopen(intent: Intent) = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { idle() }

    private fun Activity.recycler() = findViewById<RecyclerView>(R.id.fragment_settings_recycler)

    private fun Activity.items(): List<SettingsItem> =
        (recycler().adapter as SettingsAdapter).currentItems.mapNotNull { it.content }

    /** The row of the item titled [title] (its label, or its button's text), scrolled into view. */
    private fun Activity.row(title: String): View {
        val index = items().indexOfFirst { it.label() == title }
        assertTrue("no row $title in ${items().map { it.label() }}", index >= 0)
        recycler().scrollToPosition(index)
        idle()
        return recycler().findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun SettingsItem.label(): String? = javaClass.methods.firstOrNull { it.name in setOf("getTitle", "getText", "getLabel") && it.parameterCount == 0 }
        ?.invoke(this)?.toString()?.takeIf { it.isNotEmpty() } ?: javaClass.methods.firstOrNull { it.name == "getButtonText" }?.invoke(this)?.toString()

    private fun Activity.titles() = items().filter { it.type == SettingsItem.SettingsItemType.TITLE }.map { it.label() }

    @Test
    fun theDrawerOpensTheSettingsWithTheirSectionsAndAChangedValueStaysAfterARestart() {
        val settings = openSettings()
        assertEquals("Settings", settings.title)
        assertEquals(listOf("User information", "Content management", "Rendering filters", "Tracking filters", "Prices",
            "Advanced settings", "Ecolix account", "About", "Licenses"), settings.titles())
        // Each row's position is its index in the list.
        settings.items().forEachIndexed { index, item -> assertEquals(index, item.position) }

        val antialiasing = settings.row("Antialiasing").findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.item_settings_switch)
        assertFalse(antialiasing.isChecked)
        antialiasing.performClick()
        assertTrue(PreferenceStore.getBoolean(app, "ANTIALIAS_ACTIVATION"))

        val restarted = reopen(settings.intent)
        assertTrue(restarted.row("Antialiasing").findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.item_settings_switch).isChecked)
    }
}
