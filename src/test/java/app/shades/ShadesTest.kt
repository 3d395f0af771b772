/*
 * Drives the shades in the part chooser of the configurator screen. Setup opens the screen from
 * the app's start, waits for the configurator to reach IDLE, opens the accessories and taps the
 * Alba cushion, which leaves the shade category chooser open. Each test then finds fragments by
 * tag in the main fragment's child manager and reads the configurator's cached state through
 * getters. recyclerRows forces two layout passes on a RecyclerView, so every adapter row has a
 * view the test can click or read.
 */
package app.shades

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.configurator.model.loading.ConfiguratorController
import app.configurator.openConfiguratorScreen
import app.screenshot.ChooserConfiguration
import app.shared.product.android.model.tabs.ModeTab
import app.input.ButtonInput
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.ToolShadeCategoryChooser
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.presentation.registry.Presenters
import core.datalayer.DataCache
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The shades' pieces of the configurator's screen, from the app's start by the sofa's link: the part
 * chooser opened on its accessories, and the cushion (which has shades) tapped in it.
 */
@RunWith(RobolectricTestRunner::class)
class ShadesTest {
    private lateinit var backend: BackendStandIn
    private lateinit var screen: VisualizationActivityPortrait
    private val main get() = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
    private val chooser get() = main.childFragmentManager.findFragmentByTag("PartChooserFragmentTag") as Chooser_Container
    /**
     * Reads the flags from the controller's cache on every access, so assertions see current
     * values.
     */
    private val flags get() = Presenters.configurator().controller.withCache { it.configurationFlags }

    @Before
    fun openTheCushionsShades() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        SceneBridge.available = true
        screen = openConfiguratorScreen().get()
        // The screen loads asynchronously, so the button input is only sent once the controller is
        // IDLE.
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        screen.onButtonInput(ButtonInput.CONFIGURE_ACCESSORIES)
        idle()
        val rows = recyclerRows(chooser.requireView().findViewById(R.id.fragment_part_chooser_recycler))
        (rows.map { it.findViewById<TextView>(R.id.item_part_chooser_title) }.single { it.text == "Alba cushion" }.parent as View).performClick()
        idle()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Two seconds of looper time let delayed posts and animations run, not only the immediate
     * tasks.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun recyclerRows(recycler: RecyclerView): List<View> {
        // Measuring with 0 specs and laying out in a 1000x4000 box gives the recycler room to bind
        // every row.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        idle()
        recycler.measure(0, 0) // again: rows that came while idle get their holders
        recycler.layout(0, 0, 1000, 4000)
        // The !! throws for any position that has no bound holder.
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The tapped accessory opens the category chooser on its shades' categories; the chosen one is selected and the chooser closes. */
    @Test
    fun theAccessorysShadeCategoriesOpenAndTheChosenOneIsSelected() {
        // The cushion tap in setup left this chooser open, with one TextView per category in its
        // list.
        val categoryChooser = main.childFragmentManager.findFragmentByTag("tool_shade_category_chooser_fragment_tag") as ToolShadeCategoryChooser
        val items = categoryChooser.requireView().findViewById<ViewGroup>(R.id.tool_shade_category_chooser_list).children.map { it as TextView }.toList()
        // The cushion's shades have a single category, Fabrics.
        assertEquals(listOf("Fabrics"), items.map { it.text.toString() })

        items[0].performClick()
        idle()
        // Picking the category selects it in the configurations and removes the chooser fragment.
        assertEquals("Fabrics", Presenters.configurator().controller.withCache { it.configurations.selectedShadeCategory() }!!.name())
        assertNull(main.childFragmentManager.findFragmentByTag("tool_shade_category_chooser_fragment_tag"))
    }

    /** The chooser's switches set the configuration flags while it shows, and no more once it is closed. */
    @Test
    fun theChoosersSwitchesSetTheConfigurationFlags() {
        val view = chooser.requireView()
        val applyEverywhere = view.findViewById<SwitchCompat>(R.id.fragment_part_chooser_apply_everywhere_toggle)
        val opacity = view.findViewById<SwitchCompat>(R.id.fragment_part_chooser_opacity)
        // Apply-everywhere's flag (enable_apply_everywhere_shade_toggle) is off; the cushion's shades may be see-through.
        assertEquals(View.GONE to View.VISIBLE, applyEverywhere.visibility to opacity.visibility)
        // Switching to the accessories tab hides the opacity switch.
        chooser.onTabClicked(chooser.tabs.first { it is ModeTab && it.mode == ChooserConfiguration.Mode.ACCESSORIES })
        idle()
        assertEquals(View.GONE, opacity.visibility)

        // Each switch writes only its own flag: apply-everywhere on then off leaves just opacity
        // set, and opacity also reaches the scene bridge.
        applyEverywhere.isChecked = true
        assertEquals(true to false, flags.applyEverywhere to flags.opacity)
        opacity.isChecked = true
        applyEverywhere.isChecked = false
        assertEquals(false to true, flags.applyEverywhere to flags.opacity)
        assertEquals(true, SceneBridge.shadeOpacity)

        // Once back has closed the chooser, its switch no longer writes, so opacity stays true
        // although the switch is now off.
        screen.onBackPressed()
        idle()
        opacity.isChecked = false
        assertEquals(true, flags.opacity)
    }

    /** The search button shows the filters over the shades, and each change counts the shades that they find. */
    @Test
    fun theShadeSearchCountsTheShadesThatItsFiltersFind() {
        val view = chooser.requireView()
        // The search button shows the filter list, and the title counts the shades found: 2 before
        // any filter changes.
        view.findViewById<View>(R.id.fragment_part_chooser_search_button).performClick()
        idle()
        val title = view.findViewById<TextView>(R.id.chooser_navigation_search_title)
        assertEquals(View.VISIBLE to "Search (2)", (title.parent as View).visibility to title.text.toString())
        // The filter list is the second child of the title's parent.
        val filters = (title.parent as ViewGroup).getChildAt(1) as RecyclerView
        // Lays the filters out again for every lookup, so the row views are current after each
        // change.
        fun row(position: Int) = recyclerRows(filters)[position]
        assertEquals(listOf("Fabrics", "Woods", "Leathers"), (0..2).map { row(it).findViewById<SwitchCompat>(R.id.item_search_switch).text.toString() })

        // Turning Woods off leaves 0 shades; turning it back on and typing vel in the fourth row's
        // field finds 1.
        row(1).findViewById<SwitchCompat>(R.id.item_search_switch).performClick()
        idle()
        assertEquals("Search (0)", title.text.toString())
        row(1).findViewById<SwitchCompat>(R.id.item_search_switch).performClick()
        row(3).findViewById<EditText>(R.id.item_search_user_string).setText("vel")
        idle()
        assertEquals("Search (1)", title.text.toString())
    }

    /** With apply-everywhere on, a chosen shade goes on every configuration whose product offers it. */
    @Test
    fun withApplyEverywhereOnAChosenShadeGoesOnEveryConfigurationThatOffersIt() {
        // Reads one furniture by id from the data cache, blocking until its first emission.
        fun furniture(id: Long) = DataCache.instance.getFurnitures().byIds(listOf(id)).blockingFirst()
        val session = Presenters.configurator().session()
        // The open configuration plus two added to the session for products 1 and 3; the wait
        // below lets the configurator settle after the additions.
        val configurations = listOf(AppController.instance().projectState!!.selectedConfiguration()!!, session.add(furniture(1), false), session.add(furniture(3), false))
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        chooser.requireView().findViewById<SwitchCompat>(R.id.fragment_part_chooser_apply_everywhere_toggle).isChecked = true
        val rows = recyclerRows(chooser.requireView().findViewById(R.id.fragment_part_chooser_recycler))
        (rows.map { it.findViewById<TextView>(R.id.item_part_chooser_title) }.single { it.text == "Velvet blue" }.parent as View).performClick()
        idle()
        // Velvet blue lands on the open configuration and on product 1's, but not on product 3's,
        // whose product does not offer it.
        assertEquals(listOf(listOf("Velvet blue"), listOf("Velvet blue"), emptyList()), configurations.map { c -> c.shades().values.map { it.name() } })
    }
}
