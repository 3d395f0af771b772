package app.recap

import app.configurator.openConfiguratorScreen
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.cart.CartStore
import app.catalog.tabs.ChooserHolder
import app.input.ButtonInput
import app.visualization.menu.ControlsMenu.ControlButton
import app.recap.items.ProjectFooterItem
import app.ui.dialogs.PasswordDialog
import app.recap.items.ProjectSummaryItem
import app.recap.items.ProjectTitleItem
import app.recap.items.RecapItem
import app.project.ui.DirectSenderConfig
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.views.RecapView
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The configurator's recap, from the app's start with two products in the configurator's screen. */
@RunWith(RobolectricTestRunner::class)
class RecapTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        // The backend starts before the splash activity is built and set up; awaitStartup then
        // waits on that activity, so every test begins after startup has finished.
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        SceneBridge.available = true
    }

    @After
    fun stop() {
        // cachedMode is read through the class and set by eachRecapKeyHasItsButtons; clearing it
        // here keeps the link mode from reaching whichever test runs next.
        DirectSenderConfig.cachedMode = null
        backend.stop()
    }

    /**
     * The configurator from the sofa's link, with the armchair beside it; its screen shows the recap
     * in [style], as its presenter asks.
     */
    private fun openRecap(style: RecapView.Style): Pair<ToolRecap, List<Configuration>> {
        // The screen opens with the sofa as the project's single configuration, which single()
        // checks before the armchair is added.
        val screen = openConfiguratorScreen().get()
        val sofa = AppController.instance().project().allConfigurations().single()
        // The armchair is built from furniture id 3 in the cache, then added to the project and
        // loaded into the session, so the project holds the sofa then the armchair; the returned
        // list keeps that order, which is why rows 0 and 1 are the sofa and the armchair in the
        // tests.
        val armchair = Configuration(CacheHolder.instance!!.cacheManager.furnitures().furnitures(listOf(3L)).single(), 2)
        AppController.instance().project().addConfiguration(armchair)
        Presenters.configurator().session().load(armchair)
        // Idling runs what the load posted to the main thread before the recap is requested.
        shadowOf(getMainLooper()).idle()
        val main = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
        main.showRecap(style)
        shadowOf(getMainLooper()).idle()
        // The recap is a child of the main fragment, found by its tag; the cast fails the test if
        // another fragment holds that tag.
        return main.childFragmentManager.findFragmentByTag("tooladdtocart_fragment_tag") as ToolRecap to listOf(sofa, armchair)
    }

    /**
     * Both helpers need the recap's view, so they throw if the fragment has none yet.
     */
    private fun ToolRecap.text(id: Int) = requireView().findViewById<android.widget.TextView>(id)!!
    /**
     * Measuring and laying out the list in a 1000 by 2000 box makes the RecyclerView bind its
     * rows; without it findViewHolderForAdapterPosition finds no holder and the !! throws.
     */
    private fun ToolRecap.rows() = requireView().findViewById<RecyclerView>(R.id.fragment_recap_list)!!
        .also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }

    @Test
    fun theCartRecapListsBothProductsWithTheirTotalAndPutsTheTickedOnesInTheCart() {
        val (recap, products) = openRecap(RecapView.Style.CART_RECAP)
        // One row per configuration, both ticked at first, so the price is the combined total.
        assertEquals(2, recap.rows().adapter!!.itemCount)
        assertEquals(ConfigurationPrices.totalPriceAndEcotaxAsString(products).first, recap.text(R.id.fragment_recap_price).text)
        assertEquals("Including eco-tax €4.75", recap.text(R.id.fragment_recap_ecotax).text)
        assertEquals(recap.getString(R.string.display_cart), recap.text(R.id.fragment_recap_first_button).text)
        val addToCart = recap.requireView().findViewById<View>(R.id.fragment_recap_second_button)
        assertEquals(recap.getString(R.string.add_to_cart), (addToCart as android.widget.TextView).text)

        // Unticking the armchair leaves the sofa in the total and in what goes to the cart.
        recap.rows().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.item_configuration_checkbox).performClick()
        // Idling lets the recap recompute its total after the tick change.
        shadowOf(getMainLooper()).idle()
        assertEquals(products[0].prices().totalAsString(), recap.text(R.id.fragment_recap_price).text)
        // Add to cart takes the ticked rows, so the cart store ends up holding the sofa's instance
        // id alone.
        addToCart.performClick()
        assertEquals(listOf(products[0].instanceId()), CartStore.entries().map { it.configuration!!.instanceId() })
        // "See the cart" opens the cart's page, which lists the store.
        recap.requireView().findViewById<View>(R.id.fragment_recap_first_button).performClick()
        // Robolectric records the activity the first button starts, and it is compared by class
        // name.
        assertEquals("com.talrerel.osmose.android.activities.CartActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        // With nothing ticked, there is no total and nothing to add.
        recap.rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.item_configuration_checkbox).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("-", recap.text(R.id.fragment_recap_price).text)
        assertFalse(addToCart.isEnabled)
    }

    @Test
    fun addToCartListsTheTickedProductsByProjectWithASummaryOnlyForMoreThanOne() {
        val (recap, products) = openRecap(RecapView.Style.CART_RECAP)
        val addToCart = recap.requireView().findViewById<View>(R.id.fragment_recap_second_button)
        // rows is read once and checked again after later clicks, so the controller's items list
        // is changed in place, not replaced.
        val rows = (recap.recapController as ChooserHolder).items
        addToCart.performClick()
        // With both ticked, the list holds the project's title, a summary because more than one
        // product is ticked, a row for each product, then the footer.
        assertEquals(listOf(ProjectTitleItem::class, ProjectSummaryItem::class, RecapItem::class, RecapItem::class, ProjectFooterItem::class), rows.map { it::class })
        val summary = rows[1] as ProjectSummaryItem
        // The summary counts the two products and shows the same combined total as the price
        // field.
        assertEquals(2, summary.productCount)
        assertEquals(ConfigurationPrices.totalPriceAndEcotaxAsString(products).first, summary.price)
        assertEquals(AppController.instance().project().name(), (rows[0] as ProjectTitleItem).project.name())

        // Unticking the armchair and adding again rebuilds the list without a summary, since one
        // product remains.
        recap.rows().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.item_configuration_checkbox).performClick()
        addToCart.performClick()
        assertEquals(listOf(ProjectTitleItem::class, RecapItem::class, ProjectFooterItem::class), rows.map { it::class })
    }

    @Test
    fun aRowShowsItsProductInDetailUntilBackReturnsToTheListAndTheScreenClosesTheRecap() {
        val (recap, products) = openRecap(RecapView.Style.CART_RECAP)
        // A floor tile of 0.25 m² on the armchair, and a room of 12.5 m² in the quote form.
        val tile = Accessory(mapOf("_id" to 9L, "surface" to 0.25, "parent_id" to -1L))
        // The tile is stored on the armchair, the product whose detail is opened below.
        products[1].storeDisplayedPart(tile)
        // The room surface goes in through the controller's form result, which the detail row uses
        // for its tile count.
        recap.recapController!!.setFormResult(SenderFormResult(mapOf(SenderFormField.ROOM_SURFACE to "12.5")))
        // Clicking row 1 replaces the list with the armchair's detail.
        recap.rows().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(getMainLooper()).idle()
        // The armchair's furniture row (it has no shades), with its datasheet link and its tile
        // count: 12.5 / 0.25 tiles and a tenth more for the cuts.
        assertEquals(1, recap.rows().adapter!!.itemCount)
        val row = recap.rows().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Nora armchair", row.findViewById<android.widget.TextView>(R.id.item_recap_title).text)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.item_recap_icon).visibility)
        assertEquals("Room of 12.5 m²: 55 tiles", row.findViewById<android.widget.TextView>(R.id.item_recap_extra_information).text)
        // In detail the price is the armchair's own total, not the pair's.
        assertEquals(products[1].prices().totalAsString(), recap.text(R.id.fragment_recap_price).text)
        // Back returns true while a detail is open and brings back both rows; the next back
        // returns false, as there is no detail left to close.
        assertTrue(recap.onBackPressed())
        shadowOf(getMainLooper()).idle()
        assertEquals(2, recap.rows().adapter!!.itemCount)
        assertFalse(recap.onBackPressed())
        // A room of whole square metres keeps the fraction of a tile: 10 / 3 tiles and a tenth more.
        products[1].storeDisplayedPart(Accessory(mapOf("_id" to 10L, "surface" to 3.0, "parent_id" to -1L)).also { products[1].removeDisplayedPart(tile) })
        recap.recapController!!.setFormResult(SenderFormResult(mapOf(SenderFormField.ROOM_SURFACE to "10")))
        recap.rows().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(getMainLooper()).idle()
        // Traced: 10 / 3 ≈ 3.33 tiles, plus a tenth ≈ 3.67, shown as 4.
        assertEquals("Room of 10 m²: 4 tiles", recap.rows().findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.widget.TextView>(R.id.item_recap_extra_information).text)
        assertTrue(recap.onBackPressed())

        // The screen closes it.
        (recap.requireParentFragment() as VisualizationMainFragment).hideRecap(RecapView.Style.CART_RECAP)
        shadowOf(getMainLooper()).idle()
        assertFalse(recap.isAdded)
    }

    /** The bars' [input] on the configurator's screen from the sofa's link; the recap that it opens. */
    private fun recapOf(input: ButtonInput): ToolRecap {
        // Unlike openRecap, the project keeps the sofa alone here.
        val screen = openConfiguratorScreen().get()
        val main = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
        // When the main fragment has a view, the bar button with the input's enum name is looked
        // up and its parent view clicked; with no view or no such button, the input goes to the
        // screen's onButtonInput instead.
        main.runIfViewAvailable<View?>({ null }) { controlsMenu.buttons[ControlButton.valueOf(input.name)]?.parentView }?.performClick() ?: screen.onButtonInput(input)
        shadowOf(getMainLooper()).idle()
        val recap = main.childFragmentManager.findFragmentByTag("tooladdtocart_fragment_tag") as ToolRecap
        // CART must open with the screen's RECAP_CART controller and any other input with
        // RECAP_SEND, and the recap must hold that very instance.
        assertSame(screen.getController(if (input == ButtonInput.CART) Controller.ControllerKey.RECAP_CART else Controller.ControllerKey.RECAP_SEND), recap.recapController)
        return recap
    }

    @Test
    fun theBarsCartOpensTheCartRecapWhoseButtonsWork() {
        val recap = recapOf(ButtonInput.CART)
        recap.requireView().findViewById<View>(R.id.fragment_recap_second_button).performClick()
        // With the sofa alone in the project, adding to cart puts just its instance id in the cart
        // store.
        assertEquals(listOf(AppController.instance().project().allConfigurations().single().instanceId()), CartStore.entries().map { it.configuration!!.instanceId() })
        recap.requireView().findViewById<View>(R.id.fragment_recap_first_button).performClick()
        assertEquals("com.talrerel.osmose.android.activities.CartActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theBarsDirectSendOpensTheSendingRecapAndTheSender() {
        val recap = recapOf(ButtonInput.DIRECT_SEND)
        // The quote form, and the sender's first step: the password.
        assertTrue(recap.parentFragmentManager.findFragmentByTag(ChooserHolder.FORM_TAG) != null)
        assertTrue(recap.requireActivity().supportFragmentManager.fragments.any { it is PasswordDialog })
    }

    @Test
    fun eachRecapKeyHasItsButtons() {
        // The plain recap and the order recap (no direct sender configured) have none.
        for (style in listOf(RecapView.Style.RECAP, RecapView.Style.ORDER_RECAP)) {
            // Each pass opens the screen again and builds a new recap in the given style.
            val (recap, _) = openRecap(style)
            assertEquals(View.GONE, recap.requireView().findViewById<View>(R.id.fragment_recap_first_button).visibility)
            assertEquals(View.GONE, recap.requireView().findViewById<View>(R.id.fragment_recap_second_button).visibility)
        }
        // With direct sending as a link, the order recap sends through the app's sender and opens the link.
        DirectSenderConfig.cachedMode = DirectSenderConfig.DirectSenderMode.LINK
        val (recap, _) = openRecap(RecapView.Style.ORDER_RECAP)
        assertEquals(recap.getString(R.string.send), recap.text(R.id.fragment_recap_first_button).text)
        assertEquals(recap.getString(R.string.seller_list), recap.text(R.id.fragment_recap_second_button).text)
    }
}
