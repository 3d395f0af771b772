/*
 * Runs the settings screen end to end under Robolectric: each test starts the test backend,
 * launches the splash from the launcher intent, waits for its startup, opens home and then the
 * drawer's Settings entry. Rows are found by reflection over the SettingsAdapter items and
 * scrolled into view, then driven through their switches, text fields, spinners and buttons. Each
 * effect is checked in PreferenceStore or in the next started activity. reopen builds a fresh
 * SettingsActivity from an intent; it stands for a restart and reads whatever preferences the
 * previous screen wrote. Tests that change ModelConfiguration flags reset them in finally blocks,
 * because those flags outlive a test.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.analytics2.AppImplementation
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.cache.manager.CacheManager
import app.cart.adapter.SettingsAdapter
import app.configurator.openConfiguratorScreen
import app.settings.items.SettingsItem
import app.ui.dialogs.PasswordDialog
import app.ui.dialogs.QuestionDialog
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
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
    /**
     * Started in setUp and stopped in tearDown; its completedDownloads() count is asserted after
     * logout.
     */
    private lateinit var backend: BackendStandIn
    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears the autologin and language code that CacheManager holds outside any instance, so
        // one test's values don't carry into the next start.
        CacheManager.cachedAutologin = null
        CacheManager.cachedLanguageCode = null
        backend = TestBackend.start()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Half a second of simulated main-looper time lets posted list and dialog updates land.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The app's start up to home, then the drawer's Settings page. */
    private fun openSettings(): SettingsActivity {
        // Prepares TestBackend's service before a splash is built; the logout test repeats this
        // pair of calls before its second splash.
        TestBackend.bindNewService()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Waits until the splash's startup is done; only after that has it started home, whose
        // intent is read next.
        TestBackend.awaitStartup(splash)
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val drawer = home.findViewById<ListView>(R.id.drawer_list)
        // first() throws if the drawer has no Settings entry.
        val settingsPage = (0 until drawer.adapter.count).first { drawer.adapter.getItem(it) == "Settings" }
        drawer.performItemClick(drawer, settingsPage, 0)
        return reopen(shadowOf(home).nextStartedActivity)
    }

    /**
     * Idles after setup so the list's items are bound before the caller reads them.
     */
    private fun reopen(intent: Intent) = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { idle() }

    private fun Activity.recycler() = findViewById<RecyclerView>(R.id.fragment_settings_recycler)

    /**
     * Entries with null content are dropped; the first test checks that each remaining item's
     * position equals its index, which row() relies on when it scrolls.
     */
    private fun Activity.items(): List<SettingsItem> =
        (recycler().adapter as SettingsAdapter).currentItems.mapNotNull { it.content }

    /** The row of the item titled [title] (its label, or its button's text), scrolled into view. */
    private fun Activity.row(title: String): View {
        // With duplicate titles the first match wins, which is why the prices test reaches its
        // later Default values row by position instead.
        val index = items().indexOfFirst { it.label() == title }
        assertTrue("no row $title in ${items().map { it.label() }}", index >= 0)
        // The RecyclerView binds only the rows that can be seen, so it is scrolled and idled
        // first; otherwise findViewHolderForAdapterPosition returns null for far rows and the !!
        // throws.
        recycler().scrollToPosition(index)
        idle()
        return recycler().findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Calls these getters by reflection in this order, so any item type that has one of them gets
     * a label; the first non-empty result wins, and null means none matched.
     */
    private fun SettingsItem.label(): String? = listOf("getTitle", "getText", "getLabel", "getButtonText")
        .mapNotNull { name -> javaClass.methods.firstOrNull { it.name == name }?.invoke(this)?.toString() }.firstOrNull { it.isNotEmpty() }

    /**
     * Section headers are the items of type TITLE, and their labels give the section order
     * asserted below.
     */
    private fun Activity.titles() = items().filter { it.type == SettingsItem.SettingsItemType.TITLE }.map { it.label() }

    @Test
    fun theDrawerOpensTheSettingsWithTheirSectionsAndAChangedValueStaysAfterARestart() {
        val settings = openSettings()
        assertEquals("Settings", settings.title)
        assertEquals(listOf("User information", "Content management", "Rendering filters", "Tracking filters", "Prices",
            "Advanced settings", "Ecolix account", "About", "Licenses"), settings.titles())
        // Each row's position is its index in the list.
        settings.items().forEachIndexed { index, item -> assertEquals(index, item.position) }

        // Antialiasing starts off, and one click must write true straight to ANTIALIAS_ACTIVATION.
        val antialiasing = settings.row("Antialiasing").findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.item_settings_switch)
        assertFalse(antialiasing.isChecked)
        antialiasing.performClick()
        assertTrue(PreferenceStore.getBoolean(app, "ANTIALIAS_ACTIVATION"))

        // The Ecolix account's fields take text; the password's is hidden.
        assertEquals(listOf(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD),
            listOf("Identifier", "Password").map { settings.row(it).findViewById<EditText>(R.id.item_settings_edittext).inputType })

        // Reusing the first screen's intent builds a new activity, which must read the saved value
        // back.
        val restarted = reopen(settings.intent)
        assertTrue(restarted.row("Antialiasing").findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.item_settings_switch).isChecked)
    }

    private val switchId = R.id.item_settings_switch
    private fun Activity.switch(title: String) = row(title).findViewById<androidx.appcompat.widget.SwitchCompat>(switchId)
    /**
     * Types into the row's decimal field; setText alone must store the value, since the tests read
     * PreferenceStore right after.
     */
    private fun Activity.type(title: String, text: String) =
        row(title).findViewById<EditText>(R.id.item_settings_decimal).apply { setText(text) }
    /**
     * Clicks the row's first button and idles so the dialog or activity it opens is in place.
     */
    private fun Activity.press(title: String) {
        row(title).findViewById<View>(R.id.item_settings_button1).performClick()
        idle()
    }

    /**
     * single() fails if no dialog or several dialogs of type T are added, so each use also proves
     * there is exactly one.
     */
    private inline fun <reified T : androidx.fragment.app.DialogFragment> SettingsActivity.dialog() =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Presses an AlertDialog button such as BUTTON_POSITIVE or BUTTON_NEGATIVE, then idles so the
     * dismissal and its effect on the list are processed.
     */
    private fun androidx.fragment.app.DialogFragment.answer(button: Int) {
        (dialog as AlertDialog).getButton(button).performClick()
        idle()
    }

    /**
     * Types into the password field, then confirms; a wrong password leaves the dialog added, as
     * the store-mode test checks.
     */
    private fun PasswordDialog.enter(password: String) {
        (dialog as AlertDialog).findViewById<EditText>(R.id.dialog_password_edit)!!.setText(password)
        answer(AlertDialog.BUTTON_POSITIVE)
    }

    /** The user that signed in on this device, with the password that unlocks the store mode. */
    private fun signIn() = PreferenceStore.preferences.edit().putString("EMAIL", "seller@store.example").putString("PASSWORD", "s3cret").commit()

    /**
     * Collects every extra's value whatever its key, so tests can look for a flag value without
     * knowing which key carries it.
     */
    private fun Intent.extraValues() = extras!!.keySet().map { extras!!.get(it) }

    @Test
    fun theStoreModeTurnsOnWithTheUsersPasswordOnlyThenLocksTheSettingsUntilItIsGiven() {
        // The stored password is what the store-mode dialogs compare against.
        signIn()
        val settings = openSettings()
        settings.switch("Store mode").performClick()
        idle()
        // Cancelling leaves it off, and the switch shows it.
        settings.dialog<PasswordDialog>().answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(settings.switch("Store mode").isChecked)
        settings.switch("Store mode").performClick()
        idle()
        val password = settings.dialog<PasswordDialog>()
        // A wrong password keeps the dialog added and leaves STORE_MODE false.
        password.enter("wrong")
        assertTrue(password.isAdded)
        assertFalse(PreferenceStore.getBoolean(app, "STORE_MODE"))

        // The right password dismisses this dialog, stores STORE_MODE and enables store mode on
        // the model's controller.
        password.enter("s3cret")
        assertFalse(password.isAdded)
        assertTrue(PreferenceStore.getBoolean(app, "STORE_MODE"))
        assertTrue(com.talrerel.osmose.core.model.application.Model.controller().isStoreModeEnabled)
        // Now on, the store mode locks the list behind the unlock password.
        val unlock = settings.dialog<PasswordDialog>()
        assertEquals(emptyList<SettingsItem>(), settings.items())
        unlock.enter("wrong")
        assertEquals(emptyList<SettingsItem>(), settings.items())
        unlock.enter("s3cret")
        assertTrue(settings.items().isNotEmpty())

        // Turning it off needs no password.
        assertTrue(settings.switch("Store mode").isChecked)
        settings.switch("Store mode").performClick()
        idle()
        assertFalse(PreferenceStore.getBoolean(app, "STORE_MODE"))
        assertTrue(settings.supportFragmentManager.fragments.none { it is PasswordDialog })
        assertTrue(settings.items().isNotEmpty())
    }

    @Test
    fun withTheStoreModeOnTheSettingsOpenLockedEvenAfterARotationAndCancellingLeavesThem() {
        signIn()
        // Store mode is written before the screen opens, so the screen starts locked.
        PreferenceStore.putBoolean(app, "STORE_MODE", true)
        val settings = openSettings()
        assertEquals(emptyList<SettingsItem>(), settings.items())
        // Cancelling the unlock finishes the activity, and the list stays empty.
        settings.dialog<PasswordDialog>().answer(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(settings.isFinishing)
        assertEquals(emptyList<SettingsItem>(), settings.items())

        // A rotated screen keeps one unlock dialog, bound to the new screen's controller.
        val rotated = Robolectric.buildActivity(SettingsActivity::class.java, settings.intent).setup()
        idle()
        // recreate destroys and rebuilds the activity as a configuration change does; dialog()'s
        // single() proves the restored unlock dialog is not duplicated.
        rotated.recreate()
        idle()
        assertEquals(emptyList<SettingsItem>(), rotated.get().items())
        // The password entered in the restored dialog must unlock the rebuilt screen's list.
        rotated.get().dialog<PasswordDialog>().enter("s3cret")
        assertTrue(rotated.get().items().isNotEmpty())
    }

    @Test
    fun logOutAsksFirstThenTheSplashWipesTheUserAndTheDataAndDownloadsAgain() {
        signIn()
        val settings = openSettings()
        assertEquals("seller@store.example", settings.row("Email").findViewById<TextView>(R.id.item_settings_text).text.toString())
        // Log out first asks a QuestionDialog, and only the positive answer starts the splash.
        settings.press("Log out")
        settings.dialog<QuestionDialog>().answer(AlertDialog.BUTTON_POSITIVE)
        val logout = shadowOf(settings).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, logout.component!!.className)
        assertTrue(logout.getBooleanExtra(app.packageName + "LOGOUT_MODE", false))
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so the signed-in screens are gone
        // from the back stack.
        assertTrue(logout.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // The second splash starts from the logout intent, and it must wipe the stored email and
        // password and download the data again.
        TestBackend.bindNewService()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, logout).setup().get()
        TestBackend.awaitStartup(splash)
        assertTrue(splash.isStartupReady)
        assertEquals(null, PreferenceStore.getEmail())
        assertEquals(null, PreferenceStore.getPassword())
        // Two completed downloads: one from the start in openSettings and one after logout.
        assertEquals(2, backend.completedDownloads())
    }

    @Test
    fun contentShowsTheLastUpdateAndStartsTheUpdateOrTheOfflineDownloadOnceConfirmed() {
        val settings = openSettings()
        val lastUpdate = settings.row("Last catalog update:").findViewById<TextView>(R.id.item_settings_text).text.toString()
        // The date must be a four-digit year, two-digit month and day, then hours and minutes.
        assertTrue(lastUpdate, Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}").matches(lastUpdate))
        settings.press("Update catalog")
        settings.dialog<QuestionDialog>().answer(AlertDialog.BUTTON_POSITIVE)
        // Confirming starts an activity whose extras include FORCE_UPDATE.
        assertTrue(shadowOf(settings).nextStartedActivity.extraValues().contains("FORCE_UPDATE"))

        // The documents are not all downloaded yet: the offline download still needs a connection.
        assertEquals("Connection required", settings.row("Connection required").findViewById<TextView>(R.id.item_settings_label).text.toString())
        // Declining the question starts nothing, so nextStartedActivity is null.
        settings.press("Connection required")
        settings.dialog<QuestionDialog>().answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(null, shadowOf(settings).nextStartedActivity)
        settings.press("Connection required")
        settings.dialog<QuestionDialog>().answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(shadowOf(settings).nextStartedActivity.extraValues().contains("OFFLINE_MODE"))
    }

    @Test
    fun theHelpSwitchWritesTheHelpSettingAndTheIntroVideoPlaysAgain() {
        val settings = openSettings()
        // General help starts on, and one click stores GENERAL_HELP_DISABLED as true.
        assertTrue(settings.switch("General help").isChecked)
        settings.switch("General help").performClick()
        assertTrue(PreferenceStore.getBoolean(app, "GENERAL_HELP_DISABLED"))
        // The help switch writes only its own key and leaves ARCORE_ENABLED unset.
        assertFalse(PreferenceStore.preferences.contains("ARCORE_ENABLED"))
        // With help disabled, the resolver no longer shows the home screen's help.
        assertFalse(com.talrerel.osmose.android.showcase.ModeResolver.shouldShow(app, "HOME_SCREEN_ID"))

        settings.press("Introducing video")
        val video = shadowOf(settings).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        // The video activity receives the home_video_url string among its extras.
        assertTrue(video.extraValues().contains(app.getString(R.string.home_video_url)))
    }

    @Test
    fun theArModeChosenInTheSettingsIsTheOneAProductOpensIn() {
        // A device with the AR camera and ARCore installed.
        shadowOf(app.packageManager).setSystemFeature("android.hardware.camera.ar", true)
        // Registers an installed ARCore package next to the AR camera feature, so the AR mode can
        // be chosen.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.google.ar.core"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.google.ar.core" }
        })
        val settings = openSettings()
        // The configurator's project must take the mode saved from spinner position 1, which the
        // last line expects to be Mode3d.AR.
        settings.row("Visualization mode").findViewById<android.widget.Spinner>(R.id.item_settings_spinner).setSelection(1)
        idle()
        // The configurator is opened after the choice, so its project reads the saved mode.
        openConfiguratorScreen()
        assertEquals(Mode3d.AR, AppController.instance().project().mode3d)
    }

    @Test
    fun changeCatalogOpensHomeAtTheCatalogListAndAnOutdatedCacheIsDownloadedInFull() {
        val settings = openSettings()
        // Model is re-initialised with the cached-JSON flag and the catalog chooser enabled before
        // the settings are reopened, so the new screen offers Change catalog.
        com.talrerel.osmose.core.model.application.Model.init(app, AppController(AppImplementation(setOf(AppImplementation.FeatureFlag.ENABLE_CACHED_JSON))))
        com.talrerel.osmose.core.model.configuration.ModelConfiguration.isCatalogAccessChooserEnabled = true
        try {
            val chooser = reopen(settings.intent)
            // The cache was never refreshed: it is outdated.
            com.talrerel.osmose.core.database.CacheHolder.instance!!.cacheManager.database!!.db.delete("refresh_dates", null, null)
            chooser.press("Change catalog")
            // With the refresh dates deleted, changing the catalog sets FULL_DOWNLOAD.
            assertTrue(PreferenceStore.getBoolean(app, "FULL_DOWNLOAD"))
            val home = Robolectric.buildActivity(HomeNavigationActivity::class.java, shadowOf(chooser).nextStartedActivity).setup().get()
            idle()
            // HomeFragment holds CatalogFragment, which holds CatalogListFragment; each single()
            // fails if that nesting differs.
            val catalog = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
                .childFragmentManager.fragments.filterIsInstance<CatalogFragment>().single()
            val list = catalog.childFragmentManager.fragments.filterIsInstance<CatalogListFragment>().single()
            val rows = list.requireView().findViewById<RecyclerView>(R.id.recycler)
            // The list fills asynchronously, so the test waits until both catalogs from the
            // backend are rows.
            TestBackend.await { rows.adapter!!.itemCount == 2 }
        } finally {
            // Reset in finally because the flag is shared across tests and would otherwise leave
            // the chooser on for them.
            com.talrerel.osmose.core.model.configuration.ModelConfiguration.isCatalogAccessChooserEnabled = false
        }
    }

    @Test
    fun theScreenshotGeneratorsParametersShowOnlyForTheGenerator() {
        // Without the generator flag, the parameter row is absent.
        assertFalse(openSettings().items().any { it.label() == "Horizontal view angle" })
        com.talrerel.osmose.core.model.configuration.ModelConfiguration.isScreenshotGenerator = true
        try {
            // A plain intent is enough, because the flag is read when the screen is built.
            val settings = reopen(Intent(app, SettingsActivity::class.java))
            settings.type("Horizontal view angle", "90")
            // Typing 90 stores it as an int at once.
            assertEquals(90, PreferenceStore.getInt(app, "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL"))
            settings.switch("Transparent background").performClick()
            assertTrue(PreferenceStore.getBoolean(app, "SCREENSHOTATOR_OUTPUT_TRANSPARENT"))
            // The change applies the screenshot settings again: transparent screenshots, and the generator as the host has it.
            assertTrue(com.talrerel.osmose.core.model.configuration.ModelConfiguration.isScreenshotGeneratorTransparent)
            assertFalse(com.talrerel.osmose.core.model.configuration.ModelConfiguration.isScreenshotGenerator)
        } finally {
            // Both flags are reset even on failure, since they persist beyond this test.
            com.talrerel.osmose.core.model.configuration.ModelConfiguration.isScreenshotGenerator = false
            com.talrerel.osmose.core.model.configuration.ModelConfiguration.isScreenshotGeneratorTransparent = false
        }
    }

    @Test
    fun theRenderingSlidersMoveByStepAndTheDefaultToneResetsThem() {
        val settings = openSettings()
        // The next arrow raises luminosity by one step, from 0.0 to 0.01, and the row shows it
        // with two decimals.
        settings.row("Luminosity:").findViewById<View>(R.id.item_settings_next).performClick()
        assertEquals(0.01, PreferenceStore.getDouble(app, "IMAGE_LUMINOSITY", 0.0), 1e-9)
        assertEquals("0.01", settings.row("Luminosity:").findViewById<TextView>(R.id.item_settings_text).text.toString())
        // Default tone writes luminosity back to 0.0; reading with a default of 1.0 proves the
        // value was written and not just removed.
        settings.press("Default tone")
        assertEquals(0.0, PreferenceStore.getDouble(app, "IMAGE_LUMINOSITY", 1.0), 1e-9)
        assertEquals("0.00", settings.row("Luminosity:").findViewById<TextView>(R.id.item_settings_text).text.toString())
    }

    @Test
    fun theTrackingFiltersKeepTheirCutoffsUntilResetToTheDefaults() {
        val settings = openSettings()
        // 60 is stored as a double under ROTATION_FILTER_MINCUTOFF.
        settings.type("Minimum cutoff", "60")
        assertEquals(60.0, PreferenceStore.getDouble(app, "ROTATION_FILTER_MINCUTOFF", 0.0), 1e-9)
        // Default values restores a cutoff of 50 and a filter order of 6, and refreshes the field
        // to three decimals, 50.000.
        settings.press("Default values")
        assertEquals(50.0, PreferenceStore.getDouble(app, "ROTATION_FILTER_MINCUTOFF", 0.0), 1e-9)
        assertEquals(6, PreferenceStore.getInt(app, "FILTER_ORDER"))
        assertEquals("50.000", settings.row("Minimum cutoff").findViewById<EditText>(R.id.item_settings_decimal).text.toString())
    }

    @Test
    fun eachCatalogHasItsPricesSwitchAndCoefficientUntilResetToTheDefaults() {
        val settings = openSettings()
        // Each catalog gets its own rows, with keys suffixed by the catalog id, as in
        // DISPLAY_PRICES_1 and CATALOG_COEFFICIENT_1.
        assertTrue(settings.items().map { it.label() }.containsAll(listOf("Living room", "Bedroom")))
        settings.switch("Display prices").performClick()
        // Read with a default of true so a missing key would fail; the click must store false.
        assertFalse(PreferenceStore.preferences.getBoolean("DISPLAY_PRICES_1", true))
        settings.type("Price coefficient", "1.5")
        assertEquals("1.5", PreferenceStore.getString(app, "CATALOG_COEFFICIENT_1"))
        // Several rows are labelled Default values; the last one is taken as the prices reset and
        // reached by its position, since row() would take the first.
        val reset = settings.items().filter { it.label() == "Default values" }.last()
        settings.recycler().scrollToPosition(reset.position)
        idle()
        settings.recycler().findViewHolderForAdapterPosition(reset.position)!!.itemView.findViewById<View>(R.id.item_settings_button1).performClick()
        idle()
        assertTrue(settings.switch("Display prices").isChecked)
        // The reset writes the coefficient back as the string 1.
        assertEquals("1", PreferenceStore.getString(app, "CATALOG_COEFFICIENT_1"))
    }

    @Test
    fun theMaximumFurniturePerCompositionTakesOnlyOneTo99() {
        val settings = openSettings()
        // 12 is in range and is stored at once.
        val field = settings.type("Maximum furniture per composition", "12")
        assertEquals(12, PreferenceStore.getInt(app, "CONFIGURATION_MAX_COUNT"))
        // 0 and 100 fall outside 1 to 99, and 2.5 is not whole; each shows the error and keeps the
        // last valid value, 12.
        for (refused in listOf("0", "100", "2.5")) {
            field.setText(refused)
            assertEquals("Between 1 and 99", field.error.toString())
            assertEquals(12, PreferenceStore.getInt(app, "CONFIGURATION_MAX_COUNT"))
        }
        // 99 is the upper bound, so it is accepted and the error is cleared.
        field.setText("99")
        assertEquals(null, field.error)
        assertEquals(99, PreferenceStore.getInt(app, "CONFIGURATION_MAX_COUNT"))

        val quality = settings.row("Rendering quality").findViewById<android.widget.Spinner>(R.id.item_settings_spinner)
        assertEquals(listOf("Low", "Medium", "High"), (0 until quality.adapter.count).map { quality.adapter.getItem(it) })
        quality.setSelection(2)
        idle()
        // Index 2, High, is stored as selection 2 under RENDERER_QUALITY.
        assertEquals(2, PreferenceStore.getSelection(app, "RENDERER_QUALITY"))
    }

    @Test
    fun theSenderOpensTheEcolixAccountWithItsLoginFieldFocused() {
        val home = openSettings()
        // Starts the settings with the ECOLIX_ACCOUNT marker, and the next screen is built from
        // that intent.
        SettingsActivity.startWithSection(home, com.talrerel.osmose.android.interfaces.controllers.SettingsController.SettingsSectionMarker.ECOLIX_ACCOUNT)
        val settings = reopen(shadowOf(home).nextStartedActivity)
        // A longer idle than idle() gives the section time to put focus on its login field.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        val login = settings.row("Identifier").findViewById<EditText>(R.id.item_settings_edittext)
        assertTrue(login.hasFocus())
        // Text typed in the login field is stored under ECOLIX_LOGIN as it changes.
        login.setText("store-42")
        assertEquals("store-42", PreferenceStore.getString(app, "ECOLIX_LOGIN"))
        val password = settings.row("Password").findViewById<EditText>(R.id.item_settings_edittext)
        assertTrue(password.transformationMethod is android.text.method.PasswordTransformationMethod)
        password.setText("pw")
        assertEquals("pw", PreferenceStore.getString(app, "ECOLIX_PASSWORD"))
    }

    @Test
    fun aboutShowsTheVersionTheTermsAndEachLicenceText() {
        val settings = openSettings()
        // The version row shows the build's version string.
        assertEquals("11321-direct", settings.row("Software version").findViewById<TextView>(R.id.item_settings_text).text.toString())
        settings.press("Terms of use")
        // Terms of use opens a plain AlertDialog, read through ShadowAlertDialog, whose message
        // must contain the expected name.
        assertTrue((org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() as AlertDialog)
            .findViewById<TextView>(android.R.id.message)!!.text.contains("Talrerel"))
        // Dismissed before the licence rows are clicked.
        org.robolectric.shadows.ShadowAlertDialog.getLatestDialog().dismiss()

        // Clicking a licence row shows its text in the file view of the same screen.
        settings.row("Glide").performClick()
        idle()
        val file = settings.findViewById<TextView>(R.id.fragment_settings_file_text)
        assertTrue(file.text.startsWith("Glide\nBSD"))
        // A second row replaces the text without idling in between.
        settings.row("Apache Commons IO").performClick()
        assertTrue(file.text.startsWith("Apache License, Version 2.0"))
        // Back closes the licence first, then leaves.
        settings.onBackPressed()
        idle()
        assertFalse(settings.isFinishing)
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
    }
}
