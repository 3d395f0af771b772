/*
 * Robolectric tests of the cart screen. Each test caches a catalog and two furnitures, builds
 * project 3 with one configuration of each, puts entries in CartStore and opens CartActivity
 * through the home drawer. Helpers lay the list out so its rows exist, find a row by product or
 * project name, and take the latest dialog. The tests cover row contents and totals, quantity
 * limits, removal and emptying, and opening a project in the configurator. They also cover each
 * way of sending the cart, chosen by the SENDER_VERSION preference, and replacing a configuration
 * by a variant.
 */
package com.talrerel.osmose.android.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.cart.CartStore
import app.analytics2.AppController
import app.cache.manager.CacheManager.CacheType
import android.view.ViewGroup
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.example.app.core.database.cache.Cache
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import printing.pdf.HtmlPrinter
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** The drawer's cart page over a cache holding a chair and a table, filled the way "add to cart" fills it. */
@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    private lateinit var project: Project

    @Before
    fun fillCache() {
        // Catalog 1 uses EUR, which gives the euro amounts asserted below. The chair (7) costs 120
        // with an ecotax of 2; the table (8) costs 300 with no ecotax.
        val caches = CacheHolder.instance!!.cacheManager
        (caches.catalogs() as Cache).save(listOf(mapOf("_id" to 1L, "name" to "Living", "is_main" to true, "currency" to "EUR")))
        (caches.furnitures() as Cache).save(listOf(
            mapOf("_id" to 7L, "name" to "Chair", "reference" to "CH-01", "catalog_id" to 1L, "price" to 120.0, "ecotax" to 2.0),
            mapOf("_id" to 8L, "name" to "Table", "reference" to "TB-02", "catalog_id" to 1L, "price" to 300.0)))
        // Read back from the cache so the configurations hold the cached furniture objects.
        val furnitures = caches.furnitures().furnitures(listOf(7L, 8L))
        // Configuration 0 is the chair and configuration 1 the table; the tests pick them by
        // index.
        project = Project(3L, "Living room").apply { furnitures.forEachIndexed { i, f -> addConfiguration(Configuration(f, i + 1L)) } }
    }

    /**
     * Runs the main looper and moves its clock one second ahead, so delayed posts run too.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Opens the cart page from the home's drawer. */
    private fun openCart(): ActivityController<CartActivity> {
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val drawer = home.findViewById<ListView>(R.id.drawer_list)
        // Clicks the drawer item whose adapter value is "Cart". The intent it starts is then used
        // to build the cart activity.
        drawer.performItemClick(null, (0 until drawer.count).first { drawer.adapter.getItem(it) == "Cart" }, 0)
        return Robolectric.buildActivity(CartActivity::class.java, shadowOf(home).nextStartedActivity).setup().also { idle() }
    }

    private fun CartActivity.rows(): RecyclerView = findViewById<RecyclerView>(R.id.fragment_cart_recycler).apply {
        // Without a measure and a layout the list creates no child views, and row would find
        // nothing.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * Matches a product row by its name or a project row by its project name. first throws when no
     * laid-out row matches.
     */
    private fun CartActivity.row(name: String): View =
        rows().let { list -> (0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.item_cart_name)?.text == name || it.findViewById<TextView>(R.id.item_cart_project_name)?.text == name } }

    private fun CartActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The last DialogFragment is taken to be the one on top.
     */
    private fun CartActivity.dialog(): AlertDialog =
        supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog

    @Test
    fun aProductPutInTheCartShowsWithItsQuantityAndTheTotals() {
        // Two chairs make a total of 2 × 120 = €240 and an ecotax of 2 × 2 = €4.
        CartStore.add(project, project.allConfigurations()[0], 2)
        val cart = openCart().get()
        assertEquals("Cart", cart.title)
        val row = cart.row("Chair")
        assertEquals("CH-01", row.findViewById<TextView>(R.id.item_cart_details_main_reference).text)
        assertEquals("2", row.findViewById<EditText>(R.id.item_cart_quantity).text.toString())
        assertEquals("€240.00", cart.text(R.id.fragment_cart_total))
        assertEquals("Including eco-tax €4.00", cart.text(R.id.fragment_cart_total_ecotax))
        // A cart that is not empty enables sending.
        assertTrue(cart.findViewById<Button>(R.id.fragment_cart_button_send).isEnabled)
    }

    @Test
    fun aConfigurationKeepsItsShadesAndAccessoriesWhichItsRowShowsAndItsPriceIncludes() {
        val velvet = mapOf("_id" to 2L, "name" to "Velvet blue", "price" to 80.0)
        val cushion = mapOf("_id" to 1L, "name" to "Alba cushion", "price" to 39.0)
        // The shade and accessory data are cached so the configuration can show and price them.
        CacheHolder.instance!!.cacheManager.get(CacheType.SHADES).save(listOf(velvet))
        CacheHolder.instance!!.cacheManager.get(CacheType.ACCESSORIES).save(listOf(cushion))
        // The chair's price becomes 120 + 80 for the shade + 39 for the cushion = €239, on the row
        // and in the total.
        CartStore.add(project, project.allConfigurations()[0].apply { shades[1L] = Shade(velvet); accessories.add(Accessory(cushion)) })
        val cart = openCart().get()
        val row = cart.row("Chair")
        assertEquals("€239.00", row.findViewById<TextView>(R.id.item_cart_price).text)
        assertEquals("€239.00", cart.text(R.id.fragment_cart_total))
        fun texts(id: Int) = row.findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map { g.getChildAt(it).findViewById<TextView>(R.id.item_cart_details_title)?.text.toString() } }
        // Each section lists its title, then one bullet line per item.
        assertEquals(listOf("Shades", "• Velvet blue", "Accessories", "• Alba cushion"),
            texts(R.id.item_cart_details_shade_layout) + texts(R.id.item_cart_details_accessory_layout))
    }

    @Test
    fun aQuantityStaysWithin1And99() {
        CartStore.add(project, project.allConfigurations()[0])
        val cart = openCart().get()
        val quantity = cart.row("Chair").findViewById<EditText>(R.id.item_cart_quantity)
        fun enter(text: String): String {
            quantity.setText(text)
            // Calling the focus listener with false commits the text as if the field lost focus.
            // The quantity is then read back from the store.
            quantity.onFocusChangeListener.onFocusChange(quantity, false)
            idle()
            return CartStore.entries().single().quantity.toString()
        }
        assertEquals("42", enter("42"))
        // 42 × 120 = €5,040.
        assertEquals("€5,040.00", cart.text(R.id.fragment_cart_total))
        // Both 0 and 150 leave a stored quantity of 1, while 99 is kept.
        assertEquals("1", enter("0"))
        assertEquals("1", enter("150"))
        assertEquals("99", enter("99"))
    }

    @Test
    fun rowsAreRemovedAndTheMenuEmptiesTheCart() {
        CartStore.add(project, project.allConfigurations()[0])
        // The cart holds the chair on its own, then the whole project.
        CartStore.addProject(project)
        val cart = openCart().get()
        val projectRow = cart.row("Living room")
        // The project row shows 120 + 300 = €420 for its two products.
        assertEquals("€420.00 - 2 product(s)", projectRow.findViewById<TextView>(R.id.item_cart_project_total).text.toString() +
            projectRow.findViewById<TextView>(R.id.item_cart_product_count).text)
        projectRow.findViewById<View>(R.id.item_cart_button_remove).performClick()
        idle()
        // Removing the project row leaves only the single chair entry, furniture 7.
        assertEquals(listOf(7L), CartStore.entries().map { it.configuration!!.furniture().id() })

        shadowOf(cart).clickMenuItem(R.id.menu_empty_cart)
        idle()
        assertTrue(CartStore.entries().isEmpty())
        // An empty cart shows the empty text and disables sending.
        assertEquals(View.VISIBLE, cart.findViewById<View>(android.R.id.empty).visibility)
        assertEquals("Your cart is empty.", cart.text(android.R.id.empty))
        assertFalse(cart.findViewById<Button>(R.id.fragment_cart_button_send).isEnabled)
    }

    @Test
    fun aProjectRowOpensItsProjectInTheConfigurator() {
        CartStore.addProject(project)
        val cart = openCart().get()
        // The visualize button starts the configurator activity, which is built here from that
        // intent.
        cart.row("Living room").findViewById<View>(R.id.item_cart_button_visualize).performClick()
        idle()
        val screen = Robolectric.buildActivity(VisualizationActivityPortrait::class.java, shadowOf(cart).nextStartedActivity).setup()
        idle()
        // The configurator's current project is project 3, with the chair and the table.
        assertEquals(listOf(3L, 7L, 8L), listOf(AppController.instance().project().id()) + AppController.instance().project().allConfigurations().map { it.furniture().id() })
        // The configurator activity is taken through pause, stop and destroy before the test ends.
        screen.pause().stop().destroy()
    }

    /** Sends the cart: the password, then the form with the store's e-mail. */
    private fun send(cart: CartActivity, password: String) {
        // With a password in the preferences, the send button first asks for it.
        cart.findViewById<Button>(R.id.fragment_cart_button_send).performClick()
        idle()
        val dialog = cart.dialog()
        dialog.findViewById<EditText>(R.id.dialog_password_edit)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun sendingMailsTheProductsToTheStoreAndOffersToEmptyTheCart() {
        PreferenceStore.preferences.edit().putString("PASSWORD", "secret").commit()
        CartStore.add(project, project.allConfigurations()[0], 2)
        val controller = openCart()
        val cart = controller.get()
        send(cart, "secret")
        val form = cart.dialog()
        form.findViewById<EditText>(R.id.dialog_sender_form_name)!!.setText("Ann")
        // The store address typed in the form becomes the mail's only recipient.
        form.findViewById<EditText>(R.id.dialog_sender_form_store)!!.setText("store@shop.example")
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val mail = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("Your quote", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(listOf("store@shop.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body numbers each product with its reference, quantity and line price, then gives
        // the totals.
        assertTrue(body, body.contains("1. Chair - CH-01\nx2\n€240.00"))
        assertTrue(body, body.contains("Total: €240.00 Including eco-tax €4.00"))

        // Pausing and resuming, as on return from the mail app, brings up the dialog offering to
        // empty the cart; accepting it clears the store.
        controller.pause().resume()
        idle()
        cart.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(CartStore.entries().isEmpty())
    }

    @Test
    fun aWrongPasswordStopsTheSending() {
        PreferenceStore.preferences.edit().putString("PASSWORD", "secret").commit()
        CartStore.add(project, project.allConfigurations()[0])
        val cart = openCart().get()
        send(cart, "guess")
        val dialog = cart.dialog()
        // The password dialog stays, with an error on its field. The sender form never opens and
        // no mail starts.
        assertEquals("Wrong password", dialog.findViewById<EditText>(R.id.dialog_password_edit)!!.error)
        assertNull(dialog.findViewById<EditText>(R.id.dialog_sender_form_store))
        assertNull(shadowOf(cart).nextStartedActivity)
    }

    @Test
    fun anHtmlQuoteIsMailedAsAPdf() {
        // HTML_MAIL mails a PDF quote. No password is set in this test, and the positive button of
        // the first dialog is pressed.
        PreferenceStore.preferences.edit().putString("SENDER_VERSION", "HTML_MAIL").commit()
        CartStore.add(project, project.allConfigurations()[1])
        val cart = openCart().get()
        cart.findViewById<Button>(R.id.fragment_cart_button_send).performClick()
        idle()
        cart.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val mail = shadowOf(cart).nextStartedActivity
        assertEquals("Please find your quote attached.", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(mail.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith(".pdf"))
        // The quote is the single file under the cache's outputs directory. It is read as
        // windows-1252 text so it can be searched.
        val pdf = java.io.File(cart.cacheDir, "outputs").listFiles()!!.single().readText(charset("windows-1252"))
        // The PDF must hold the project name and the table's price of €300.
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.contains("BT /F1 10 Tf 40 800 Td 12 TL (Living room) '") && pdf.contains("(€300.00) '"))
    }

    @Test
    fun theWebCartPageGetsTheCartJson() {
        PreferenceStore.preferences.edit().putString("SENDER_VERSION", "WEB_CART").commit()
        CartStore.add(project, project.allConfigurations()[1])
        val cart = openCart().get()
        cart.findViewById<Button>(R.id.fragment_cart_button_send).performClick()
        idle()
        val page = cart.supportFragmentManager.findFragmentByTag("webview_cart_fragment_tag")!!
            .requireView().findViewById<com.talrerel.osmose.android.util.views.TalrerelWebView>(R.id.webview)
        // Robolectric loads no page, so the test itself reports the start and end of the load to
        // the web view's client.
        val url = shadowOf(page).lastLoadedUrl
        assertEquals("https://portal.example/cart", url)
        // The page loads as the web view reports it; its end hands the cart to the page's function.
        page.webClient.onPageStarted(page, url, null)
        page.webClient.onPageFinished(page, url)
        val js = shadowOf(page).lastEvaluatedJavascript
        // At the end of the load the cart is passed as a string to showCart, and it must contain
        // the table's reference TB-02.
        assertTrue(js, js.startsWith("javascript:showCart(\"") && js.contains("TB-02"))
    }

    @Test
    fun printingHandsTheQuoteToThePrintManager() {
        PreferenceStore.preferences.edit().putString("SENDER_VERSION", "PRINT").commit()
        CartStore.add(project, project.allConfigurations()[0])
        val cart = openCart().get()
        cart.findViewById<Button>(R.id.fragment_cart_button_send).performClick()
        idle()
        // The printer's web view is told its page finished, which hands the job to the print
        // manager.
        HtmlPrinter.loading!!.let { it.webViewClient.onPageFinished(it, null) }
        // The host has no print service: the print manager says so when it is handed the job.
        assertEquals(listOf("Feature android.software.print not available"), ShadowLog.getLogsForTag("PrintManager").map { it.msg })
        // Printing starts no activity.
        assertNull(shadowOf(cart).nextStartedActivity)
    }

    @Test
    fun anExpandedRowStaysExpandedAcrossARefreshAndAVariantReplacesItsConfiguration() {
        // The chair gets a copy of the table as its one variant.
        val chair = project.allConfigurations()[0].apply { variants.add(project.allConfigurations()[1].copy()) }
        CartStore.add(project, chair)
        val cart = openCart().get()
        // Clicking the row expands it.
        cart.row("Chair").performClick()
        idle()
        val quantity = cart.row("Chair").findViewById<EditText>(R.id.item_cart_quantity)
        quantity.setText("3")
        quantity.onFocusChangeListener.onFocusChange(quantity, false)
        idle()
        // The quantity change reloads the rows, and the row is still expanded afterwards.
        assertEquals(View.VISIBLE, cart.row("Chair").findViewById<View>(R.id.item_cart_expand_layout).visibility)

        val spinner = cart.row("Chair").findViewById<android.widget.Spinner>(R.id.item_cart_furniture_variant_spinner)
        // The spinner lists the current configuration first, then its variants.
        assertEquals(listOf("Chair", "Table"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })
        // Position 1 picks the first variant, the table.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1L)
        idle()
        val entry = CartStore.entries().single()
        // The entry now holds the table with the chair's quantity of 3, and the chair has become
        // its variant.
        assertEquals(listOf("Table", 3, listOf("Chair")), listOf(entry.configuration!!.name(), entry.quantity, entry.configuration.variants.map { it.name() }))
        // 3 × 300 = €900.
        assertEquals("€900.00", cart.text(R.id.fragment_cart_total))
    }
}
