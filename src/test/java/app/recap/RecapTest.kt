package app.recap

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.base.HomeNavigationActivity
import app.cart.CartStore
import app.configurator.openInConfigurator
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The configurator's recap, from the app's start with two products in the configurator. */
@RunWith(RobolectricTestRunner::class)
class RecapTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        SceneBridge.available = true
    }

    @After
    fun stop() = backend.stop()

    /** The sofa through its link, then the armchair beside it; the recap of [key] shows on a screen. */
    private fun openRecap(key: Controller.ControllerKey): Pair<ToolRecap, List<Configuration>> {
        val sofa = openInConfigurator(1)
        val armchair = Configuration(CacheHolder.instance!!.cacheManager.furnitures().furnitures(listOf(3L)).single(), 2)
        AppController.instance().project().addConfiguration(armchair)
        Presenters.configurator().session().load(armchair)
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val recap = ToolRecap.newInstance(key)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, recap).commitNow()
        shadowOf(getMainLooper()).idle()
        return recap to listOf(sofa, armchair)
    }

    private fun ToolRecap.text(id: Int) = requireView().findViewById<android.widget.TextView>(id)!!
    private fun ToolRecap.rows() = requireView().findViewById<RecyclerView>(R.id.fragment_recap_list)!!
        .also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }

    @Test
    fun theCartRecapListsBothProductsWithTheirTotalAndPutsTheTickedOnesInTheCart() {
        val (recap, products) = openRecap(Controller.ControllerKey.RECAP_CART)
        assertEquals(2, recap.rows().adapter!!.itemCount)
        assertEquals(ConfigurationPrices.totalPriceAndEcotaxAsString(products).first, recap.text(R.id.fragment_recap_price).text)
        assertEquals(recap.getString(R.string.display_cart), recap.text(R.id.fragment_recap_first_button).text)
        val addToCart = recap.requireView().findViewById<View>(R.id.fragment_recap_second_button)
        assertEquals(recap.getString(R.string.add_to_cart), (addToCart as android.widget.TextView).text)

        // Unticking the armchair leaves the sofa in the total and in what goes to the cart.
        recap.rows().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.item_configuration_checkbox).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(products[0].prices().totalAsString(), recap.text(R.id.fragment_recap_price).text)
        addToCart.performClick()
        assertEquals(listOf(products[0].instanceId()), CartStore.entries().map { it.configuration!!.instanceId() })

        // With nothing ticked, there is no total and nothing to add.
        recap.rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.item_configuration_checkbox).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("-", recap.text(R.id.fragment_recap_price).text)
        assertFalse(addToCart.isEnabled)
    }

    @Test
    fun aRowShowsItsProductInDetailUntilBackReturnsToTheList() {
        val (recap, products) = openRecap(Controller.ControllerKey.RECAP_CART)
        recap.rows().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(getMainLooper()).idle()
        // The armchair's furniture row (it has no shades), with its datasheet link.
        assertEquals(1, recap.rows().adapter!!.itemCount)
        val row = recap.rows().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Nora armchair", row.findViewById<android.widget.TextView>(R.id.item_recap_title).text)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.item_recap_icon).visibility)
        assertEquals(products[1].prices().totalAsString(), recap.text(R.id.fragment_recap_price).text)
        assertTrue(recap.onBackPressed())
        shadowOf(getMainLooper()).idle()
        assertEquals(2, recap.rows().adapter!!.itemCount)
        assertFalse(recap.onBackPressed())
    }

    @Test
    fun eachRecapKeyHasItsButtons() {
        // The plain recap and the send recap (no direct sender configured) have none.
        for (key in listOf(Controller.ControllerKey.RECAP_ONLY, Controller.ControllerKey.RECAP_SEND)) {
            val (recap, _) = openRecap(key)
            assertEquals(View.GONE, recap.requireView().findViewById<View>(R.id.fragment_recap_first_button).visibility)
            assertEquals(View.GONE, recap.requireView().findViewById<View>(R.id.fragment_recap_second_button).visibility)
        }
    }
}
