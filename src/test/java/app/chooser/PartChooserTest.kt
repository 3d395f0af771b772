package app.chooser

import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.configurator.model.loading.ConfiguratorController
import app.configurator.openConfiguratorScreen
import app.core.model.PhotoStyle
import app.input.ButtonInput
import app.shared.product.android.model.tabs.ModeTab
import app.screenshot.ChooserConfiguration
import app.ui.partchooser.item.PartChooserAdapter
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The 3D screen's part chooser, from the app's start with the configurator open on a product's
 * link: the accessories and shades that the data links to the product, applied by a tap.
 */
@RunWith(RobolectricTestRunner::class)
class PartChooserTest {
    private lateinit var backend: BackendStandIn
    private lateinit var screen: VisualizationActivityPortrait
    private val main get() = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
    private val chooser get() = main.childFragmentManager.findFragmentByTag("PartChooserFragmentTag") as Chooser_Container
    private val sofa get() = AppController.instance().projectState!!.selectedConfiguration()!!
    private val price get() = screen.findViewById<TextView>(R.id.visualization_top_bar_price).text.toString()

    @Before
    fun open() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        // Set before the screen opens, so the configurator starts with the scene bridge already
        // available.
        SceneBridge.available = true
        screen = openConfiguratorScreen().get()
        // TestBackend.await polls this condition; the chooser is used only once the controller
        // reports IDLE.
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        idle()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Advances the paused main looper by two seconds, running delayed posts as well as pending
     * ones.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The rows of the shown tab's page. */
    private fun rows(): List<TextView> {
        val recycler = chooser.requireView().findViewById<RecyclerView>(R.id.fragment_part_chooser_recycler)
        // Laid out 4000 pixels tall so that every row gets a view holder; the !! below fails for
        // any row that is not laid out.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        return (0 until recycler.adapter!!.itemCount).map {
            // Each row's title view in adapter order, so a list of texts reads as the page's rows
            // from top to bottom.
            recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.item_part_chooser_title)
        }
    }

    /**
     * Read from the adapter of the page shown now, so it changes when the tab changes.
     */
    private val photoStyle get() =
        (chooser.requireView().findViewById<RecyclerView>(R.id.fragment_part_chooser_recycler).adapter as PartChooserAdapter).photoStyle

    private fun tap(name: String) {
        (rows().single { it.text == name }.parent as android.view.View).performClick()
        idle()
    }

    /** An accessory tapped goes into the configuration and the price, the shades tab shows by itself, and a shade tapped does the same. */
    @Test
    fun anAccessoryThenAShadeChangeTheConfigurationAndItsPrice() {
        screen.onButtonInput(ButtonInput.CONFIGURE_ACCESSORIES)
        idle()
        assertEquals(ChooserConfiguration.Mode.ACCESSORIES, (chooser.currentTab as ModeTab).mode)
        assertEquals(listOf("Alba cushion", "Alba chaise longue"), rows().map { it.text.toString() })
        assertEquals(PhotoStyle.FIT_CENTER, photoStyle)
        assertEquals("€899.00", price)

        tap("Alba cushion")
        assertEquals(listOf("Alba cushion"), sofa.accessories.map { it.name() })
        // The cushion adds 39.00 to the 899.00 base.
        assertEquals("€938.00", price)
        // The accessory has shades: its shades tab, the product's configurable theme, is selected by itself.
        assertEquals(ChooserConfiguration.Mode.SHADES, (chooser.currentTab as ModeTab).mode)
        assertEquals(listOf("Fabrics", "Linen grey", "Velvet blue"), rows().map { it.text.toString() })
        // Each page in its catalog's photo style for its kind (the stub catalog's defaults).
        assertEquals(PhotoStyle.CENTER_CROP, photoStyle)

        tap("Velvet blue")
        assertEquals(listOf("Velvet blue"), sofa.shades().values.map { it.name() })
        // Velvet blue adds 80.00 on top of 938.00.
        assertEquals("€1,018.00", price)
        // A chosen shade tapped again comes off.
        tap("Velvet blue")
        assertEquals(emptyList<String>(), sofa.shades().values.map { it.name() })
        // Removing the shade takes the 80.00 back off.
        assertEquals("€938.00", price)
    }

    /** A chosen accessory tapped again comes off, and the chooser stays on the accessories; back closes it. */
    @Test
    fun aChosenAccessoryTappedAgainComesOff() {
        screen.onButtonInput(ButtonInput.CONFIGURE_ACCESSORIES)
        idle()
        tap("Alba cushion")
        // Tapping the cushion switched to its shades tab, so the accessories tab is selected again
        // before the second tap.
        chooser.onTabClicked(chooser.tabs.first { it is ModeTab && it.mode == ChooserConfiguration.Mode.ACCESSORIES })
        idle()
        tap("Alba cushion")
        assertEquals(emptyList<String>(), sofa.accessories.map { it.name() })
        // Back to the base price, with nothing added.
        assertEquals("€899.00", price)
        assertEquals(ChooserConfiguration.Mode.ACCESSORIES, (chooser.currentTab as ModeTab).mode)
        // Back closes the toolbox, and the chooser with it.
        screen.onBackPressed()
        idle()
        // The chooser is looked up by its tag, and null means it has left the main fragment.
        assertEquals(null, main.childFragmentManager.findFragmentByTag("PartChooserFragmentTag"))
    }

    /** An accessory without shades, tapped, opens no shade category chooser. */
    @Test
    fun anAccessoryWithoutShadesOpensNoShadeCategoryChooser() {
        screen.onButtonInput(ButtonInput.CONFIGURE_ACCESSORIES)
        idle()
        // The accessory still goes into the configuration, as the shaded cushion does.
        tap("Alba chaise longue")
        assertEquals(listOf("Alba chaise longue"), sofa.accessories.map { it.name() })
        // The shade category chooser would be a child of the main fragment under this tag.
        assertEquals(null, main.childFragmentManager.findFragmentByTag("tool_shade_category_chooser_fragment_tag"))
    }
}
