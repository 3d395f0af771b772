/*
 * Drives the cart's send button under each SENDER_VERSION preference and checks where the quote
 * goes: a dialog asking for account settings, a browser intent to a URL served by the test
 * backend, or the web form activity. fillCart starts the backend before each test and seeds the
 * catalog and furniture caches, so the cart holds one chair configuration; stopBackend shuts the
 * backend down afterwards. send writes the preference before it builds home and the cart, so the
 * chosen version is already stored when those screens read it. Tests that call useConnector
 * replace the shared AppController before sending, and that changes how the quote is routed.
 */
package com.talrerel.osmose.android.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsManager
import app.analytics2.AppController
import app.analytics2.AppImplementation
import app.analytics2.QuoteMode
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.cart.CartStore
import app.cache.manager.CacheManager
import com.talrerel.osmose.core.model.objects.server.DressingTheme
import backend.BackendStandIn
import com.example.app.core.database.cache.Cache
import com.google.firebase.analytics.FirebaseAnalytics
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelWebView
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The quote sent through the partners (Ecolix, SPI, the web form) from the cart page, a chair in the cart. */
@RunWith(RobolectricTestRunner::class)
class QuoteConnectorsTest {
    /**
     * Started fresh in fillCart and stopped in stopBackend; the tests read its baseUrl to predict
     * the URLs the connectors open.
     */
    private lateinit var backend: BackendStandIn

    @Before
    fun fillCart() {
        // The backend starts before any cache is read; the caches below come from
        // CacheHolder.instance, which must not be null by the next line.
        backend = TestBackend.start()
        // The furniture row's catalog_id 1 points at the catalog row saved just below it, and its
        // reference CH-01 and name Chair are what the connector and form assertions look for
        // later.
        val caches = CacheHolder.instance!!.cacheManager
        (caches.catalogs() as Cache).save(listOf(mapOf("_id" to 1L, "name" to "Living", "is_main" to true, "currency" to "EUR")))
        (caches.furnitures() as Cache).save(listOf(mapOf("_id" to 7L, "name" to "Chair", "reference" to "CH-01", "catalog_id" to 1L, "price" to 120.0)))
        // Furniture 7 is read back from the cache, so the configuration carries the saved
        // reference and name; single() throws unless the id resolves to exactly one row.
        val project = Project(3L, "Living room").apply { addConfiguration(Configuration(caches.furnitures().furnitures(listOf(7L)).single(), 1L)) }
        // The cart ends up with exactly one entry, which the themed test relies on when it calls
        // entries().single().
        CartStore.add(project, project.allConfigurations()[0])
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Runs the main looper's queued tasks for one second of simulated time, so posted UI work and
     * dialogs settle before the assertions.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Opens the cart page from the home's drawer with the sender version [version] and sends the cart. */
    private fun send(version: String): CartActivity {
        // commit() writes synchronously, so the version is stored before the home and cart
        // activities read it.
        PreferenceStore.preferences.edit().putString("SENDER_VERSION", version).commit()
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val drawer = home.findViewById<ListView>(R.id.drawer_list)!!
        // Clicks the drawer row whose adapter item equals Cart; first() throws if there is none.
        drawer.performItemClick(null, (0 until drawer.count).first { drawer.adapter.getItem(it) == "Cart" }, 0)
        // The cart is built from the intent that home started, so it gets whatever extras the
        // drawer click put there.
        val cart = Robolectric.buildActivity(CartActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        cart.findViewById<Button>(R.id.fragment_cart_button_send)!!.performClick()
        idle()
        return cart
    }

    /**
     * Takes the most recently added DialogFragment; the cast fails if that fragment's dialog is
     * not an AlertDialog.
     */
    private fun CartActivity.dialog(): AlertDialog =
        supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog

    private fun useConnector() {
        // Installs a controller in QuoteMode.REF_BY_IDS; tests that skip this keep the controller
        // already installed, which their names call quotes mode.
        AppController.instance = AppController(AppImplementation(quoteMode = QuoteMode.REF_BY_IDS))
    }

    @Test
    fun withoutTheEcolixAccountTheDialogOpensTheSettingsAtTheEcolixSection() {
        useConnector()
        val cart = send("ECOLIX")
        val dialog = cart.dialog()
        assertEquals("Enter your Ecolix account in the settings to send a quote.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button must start SettingsActivity with a section marker that names
        // ECOLIX_ACCOUNT.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(cart).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertEquals("ECOLIX_ACCOUNT", settings.getSerializableExtra("SettingsSectionMarker").toString())
    }

    @Test
    fun inQuotesModeProductsWithoutThemeHaveNoConnectorQuote() {
        val cart = send("ECOLIX")
        assertEquals("A quote can't be made for these products.", cart.dialog().findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun inQuotesModeAProductWithItsThemeInTheCartGoesToTheConnector() {
        // A theme row with id 1 is saved to the THEMES cache and then attached to the
        // configuration, so the product has a theme.
        val fabrics = mapOf("_id" to 1L, "name" to "Fabrics")
        CacheHolder.instance!!.cacheManager.get(CacheManager.CacheType.THEMES).save(listOf(fabrics))
        val entry = CartStore.entries().single()
        // The cart is emptied and refilled with the same project and the now themed configuration,
        // so it still holds one entry.
        CartStore.clear()
        CartStore.add(entry.project, entry.configuration!!.apply { theme = DressingTheme(fabrics) })
        val cart = send("ECOLIX")
        // With a theme, the product reaches the connector, and the connector asks for the account
        // because no login is stored.
        assertEquals("Enter your Ecolix account in the settings to send a quote.", cart.dialog().findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun theEcolixConnectorTakesTheQuoteAndItsResultOpens() {
        useConnector()
        val app = RuntimeEnvironment.getApplication()
        // All four account keys are stored, with ECOLIX_URL pointing at the test backend so the
        // connector's request reaches it.
        mapOf("ECOLIX_LOGIN" to "shop", "ECOLIX_PASSWORD" to "pw", "ECOLIX_STORE_CODE" to "S1", "ECOLIX_URL" to backend.baseUrl())
            .forEach { (key, value) -> PreferenceStore.putString(app, key, value) }
        val cart = send("ECOLIX")
        // The result arrives asynchronously, so the test waits until the cart has started an
        // activity instead of idling for a fixed time; peek leaves that intent in place for the
        // next line.
        TestBackend.await { shadowOf(cart).peekNextStartedActivity() != null }
        val opened = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(backend.baseUrl() + "ecolix/quotes/1", opened.dataString)
        // Fetching the opened URL returns the stored quote, whose JSON must carry the reference
        // CH-01 seeded in fillCart.
        assertTrue(URL(opened.dataString).readText().contains("\"reference\":\"CH-01\""))
    }

    @Test
    fun theSpiConnectorImportsTheProjectAndItsResultOpens() {
        // No useConnector call here: this version sends without any stored account.
        val cart = send("SPI")
        TestBackend.await { shadowOf(cart).peekNextStartedActivity() != null }
        val opened = shadowOf(cart).nextStartedActivity
        assertEquals(backend.baseUrl() + "spi/projects/1", opened.dataString)
        assertTrue(URL(opened.dataString).readText().contains("\"name\":\"Chair\""))
    }

    @Test
    fun theWebFormOpensWithTheProductAndReportsItsSubmission() {
        // Tracking is switched on and applied before sending, so the form's submission is recorded
        // as an analytics event.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "ANALYTICS_STATE", true)
        AnalyticsManager.applyTrackingState(RuntimeEnvironment.getApplication())
        val cart = send("WEB_FORM")
        val started = shadowOf(cart).nextStartedActivity
        val form = Robolectric.buildActivity(WebViewFormActivity::class.java, started).setup().get()
        // The title and URL are built from the cart's chair; the part after the dash and the
        // color_ref value are empty for this configuration.
        assertEquals("Chair - ", form.findViewById<TextView>(R.id.webviewform_title)!!.text.toString())
        val webView = form.findViewById<TalrerelWebView>(R.id.webview)!!
        // product_ref joins the reference and the name as CH-01 - Chair, form-encoded with + for
        // each space.
        assertEquals("?product_ref=CH-01+-+Chair&color_ref=", shadowOf(webView).lastLoadedUrl)

        // Calls the web client directly with a success path, so the form reacts as if the page had
        // navigated there after submitting.
        webView.webClient.shouldOverrideUrlLoading(webView, "/quote/success")
        idle()
        assertEquals("Close", form.findViewById<Button>(R.id.webviewform_button_main_button)!!.text.toString())
        // The form reports its submission as an event whose bundle holds the action sendWebForm.
        assertTrue(FirebaseAnalytics.getInstance(form).events.any { it.second.getString("action") == "sendWebForm" })
    }
}
