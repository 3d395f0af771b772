/*
 * Tests the parametric sizing flow opened from the home's catalog: a dimensions screen, then a
 * door-count screen, then the category's products. The catalog row carries one set of ranges, in
 * millimetres, from which the screens take their bounds, defaults and door counts. Its two
 * categories start at the classic dimensions screen and the Optissime one. Each test reaches a
 * screen by tapping through the catalog, then reads what the flow chose from the home catalog
 * controller's parameters. The last test calls ParametricConfiguration on the ranges directly.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.HomeNavigationActivity
import app.cache.manager.CacheManager.CacheType
import app.controller.parametric.ParametricAttributes.Key.Dimension
import app.controller.parametric.ParametricAttributes.Key.Kind
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.time.Duration

/** The parametric sizing screens that a parametric category of the home's catalog opens. */
@RunWith(RobolectricTestRunner::class)
class ParametricTest {
    /**
     * Bounds and defaults in millimetres. The classic width runs from 600 to 3000 with 1800 as
     * default, the Optissime door sizes run from 600 to 900, and the door widths from 500 to 1000
     * set the door counts.
     */
    private val ranges = mapOf("width_min" to 600, "width_max" to 3000, "width_default" to 1800, "height_min" to 1800,
        "height_max" to 2600, "height_default" to 2500, "depth_min" to 400, "depth_max" to 700, "depth_default" to 600,
        "optissime_width_min" to 1000, "optissime_width_max" to 3600, "optissime_width_default" to 2000,
        "optissime_height_default" to 2500, "optissime_depth_min" to 450, "optissime_depth_max" to 650,
        "optissime_depth_default" to 600, "optissime_door_size_min" to 600, "optissime_door_size_max" to 900,
        "door_width_min" to 500, "door_width_max" to 1000)

    @Before
    fun fillCache() {
        val manager = CacheHolder.instance!!.cacheManager
        fun save(type: CacheType, vararg rows: Map<String, Any?>) = manager.getOrCreateCache(type).save(rows.toList())
        save(CacheType.COMPANIES, mapOf("_id" to 1L))
        // The ranges go in the catalog's row, so both of its categories share them.
        save(CacheType.CATALOGS, mapOf("_id" to 1L, "name" to "Living room", "company_id" to 1L, "parametric_configuration" to ranges))
        save(CacheType.CATEGORIES,
            mapOf("_id" to 6L, "name" to "Wardrobes", "catalog_id" to 1L, "position" to 1L, "parametric_entry_point" to "DIMENSIONS"),
            mapOf("_id" to 7L, "name" to "Sliding doors", "catalog_id" to 1L, "position" to 2L, "parametric_entry_point" to "DIMENSIONS_OPTISSIME"))
        // One displayable product per category, listed once sizing ends.
        save(CacheType.FURNITURES, mapOf("_id" to 70L, "name" to "Sliding wardrobe", "catalog_id" to 1L, "category_id" to 6L, "is_displayable" to true),
            mapOf("_id" to 71L, "name" to "Optissime doors", "catalog_id" to 1L, "category_id" to 7L, "is_displayable" to true))
    }

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Returns the item views of the recycler with that id, after laying it out on a 1000 by 4000
     * box so that rows get view holders; unbound positions are dropped.
     */
    private fun Fragment.rows(id: Int): List<View> = requireView().findViewById<RecyclerView>(id).let { recycler ->
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Collects the visible texts of a view tree, depth first; hidden TextViews are skipped.
     */
    private fun View.texts(): List<String> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
        else listOfNotNull((this as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())

    /**
     * Set by openCategory, which every test but the last calls first.
     */
    private lateinit var activity: HomeNavigationActivity

    /**
     * The home catalog's current screen, found again on each call because each step replaces it.
     */
    private fun screen(): Fragment = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<CatalogFragment>().single().childFragmentManager.fragments.single()

    /**
     * The parameters that the sizing screens store on the home's catalog controller.
     */
    private fun parameters() = (activity.getController(Controller.ControllerKey.CATALOG_IN_HOME) as CatalogController).parameters

    /** From the app's home, opens the catalog and its category at [position]: a sizing screen. */
    private fun openCategory(position: Int): CatalogParametricDimensionsFragment {
        activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.fragment_home_secondary_button).performClick()
        idle()
        // Taps row 0 of the catalog list to open the catalog, then the row at position of its
        // category list; the wait makes sure each row exists first.
        listOf(0, position).forEach { index ->
            TestBackend.await { screen().rows(R.id.recycler).size > index }
            screen().rows(R.id.recycler)[index].performClick()
            idle()
        }
        return screen() as CatalogParametricDimensionsFragment
    }

    /** The dimension fields of a dimensions screen, by the start of their hint. */
    private fun Fragment.fields(): Map<String, TextInputLayout> = requireView().findViewById<ViewGroup>(R.id.fragment_parametric_dimensions_grid)
        .let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) }.filterIsInstance<TextInputLayout>() }
        .associateBy { it.hint.toString().substringBefore(" (") }

    /**
     * Presses the screen's bottom button, which validates and moves on, then idles so that the
     * next screen is in place.
     */
    private fun Fragment.endAction() {
        requireView().findViewById<Button>(R.id.fragment_parametric_end_action).performClick()
        idle()
    }

    @Test
    fun aParametricCategoryTakesTheNicheAndTheDoorCountThenListsItsProducts() {
        val dimensions = openCategory(0)
        val fields = dimensions.fields()
        // Height comes first, then Width and Depth, as the grid lays them out.
        assertEquals(listOf("Height", "Width", "Depth"), fields.keys.toList())
        assertEquals("Width (600 - 3000 mm):", fields.getValue("Width").hint.toString())
        // The defaults (height 2500, width 1800, depth 600) prefill the fields.
        assertEquals(listOf("2500", "1800", "600"), fields.values.map { it.editText!!.text.toString() })
        fields.getValue("Width").editText!!.setText("2000")
        dimensions.endAction()

        val doors = screen() as CatalogParametricItemCountFragment
        val buttons = doors.requireView().findViewById<ViewGroup>(R.id.fragment_parametric_itemcount_grid)
            .let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) as Button } }
        // At 2000 wide the test expects 2 to 4 doors, from 2000 over the largest door width 1000
        // up to 2000 over the smallest 500; the middle count, 3, starts selected.
        assertEquals(listOf("2", "3", "4"), buttons.map { it.text.toString() })
        assertEquals(listOf(false, true, false), buttons.map { it.isSelected })
        buttons[2].performClick()
        // Selection is exclusive: choosing 4 unselects 3.
        assertEquals(listOf(false, false, true), buttons.map { it.isSelected })
        assertEquals("Next", doors.requireView().findViewById<Button>(R.id.fragment_parametric_end_action).text)
        doors.endAction()

        TestBackend.await { screen().rows(R.id.fragment_furniture_recycler).isNotEmpty() }
        assertEquals(listOf(true), screen().rows(R.id.fragment_furniture_recycler).map { "Sliding wardrobe" in it.texts() })
        val chosen = parameters()
        // The typed width 2000 is kept, along with the default height and depth.
        assertEquals(listOf(2000, 2500, 600), listOf(Dimension.WIDTH, Dimension.HEIGHT, Dimension.DEPTH).map { chosen.get(it)!!.toInt() })
        assertEquals(4, chosen.find(Kind.ITEM_COUNT))
        // A classic dimensions category yields the OPTIMUM_CLASSIC type.
        assertEquals(ParametricType.OPTIMUM_CLASSIC, chosen.type)
    }

    @Test
    fun aValueOutOfItsRangeIsRefusedAndNoDepthIsZero() {
        val dimensions = openCategory(0)
        val width = dimensions.fields().getValue("Width")
        // 3100 is above width_max 3000.
        width.editText!!.setText("3100")
        // Answering yes on this radio hides the depth field.
        dimensions.requireView().findViewById<RadioButton>(R.id.fragment_parametric_radio_yes).performClick()
        idle()
        assertEquals(View.GONE, dimensions.fields().getValue("Depth").visibility)
        dimensions.endAction()
        // The refused width gets an error naming its bounds; the screen stays and no width is
        // stored.
        assertEquals("The width must be between 600 and 3000 mm", width.error.toString())
        assertEquals(dimensions, screen())
        assertNull(parameters().get(Dimension.WIDTH))

        // 3000 equals the maximum and is accepted.
        width.editText!!.setText("3000")
        dimensions.endAction()
        // With the depth field hidden, the stored depth is zero; signum keeps the check
        // independent of the BigDecimal's scale.
        assertEquals(0, parameters().get(Dimension.DEPTH)!!.signum())
        // At 3000 wide the counts run from 3 to 6, from 3000 over 1000 up to 3000 over 500.
        assertEquals(listOf("3", "4", "5", "6"), (screen().requireView().findViewById<ViewGroup>(R.id.fragment_parametric_itemcount_grid))
            .let { grid -> (0 until grid.childCount).map { (grid.getChildAt(it) as Button).text.toString() } })
    }

    @Test
    fun theOptissimeDoorSizesGiveTheDoorCountAndWidth() {
        val dimensions = openCategory(1)
        // The Optissime screen has no height field, yet a height is still stored, 2500 as
        // optissime_height_default gives, as the last assertion shows.
        assertEquals(listOf("Width", "Depth"), dimensions.fields().keys.toList())
        // The default width, 2000, is accepted unchanged.
        dimensions.endAction()
        val optissime = screen() as CatalogParametricItemCountOptissimeFragment
        val max = optissime.requireView().findViewById<RadioButton>(R.id.fragment_parametric_optissime_radio_max)
        // The two choices pair a door count with the smallest and largest Optissime door sizes,
        // 600 and 900 mm.
        assertEquals(listOf("3 doors of 600 mm", "2 doors of 900 mm"), listOf(R.id.fragment_parametric_optissime_radio_min,
            R.id.fragment_parametric_optissime_radio_max).map { optissime.requireView().findViewById<RadioButton>(it).text.toString() })
        max.performClick()
        optissime.endAction()
        // Choosing the max option stores its door count and door width.
        assertEquals(listOf(2, 900), listOf(Kind.ITEM_COUNT, Kind.ITEM_WIDTH).map { parameters().find(it) })
        assertEquals(listOf(ParametricType.OPTIMUM_OPTISSIME, 2500), listOf(parameters().type, parameters().get(Dimension.HEIGHT)!!.toInt()))
    }

    @Test
    fun doorCountsFollowTheDoorWidths() {
        // Built from the same ranges as the cache, with no screen involved.
        val configuration = ParametricConfiguration(ranges)
        // A niche 600 wide fits one door at both ends. At 2600 wide it takes 3 doors of at most
        // 1000 and up to 5 of at least 500, so the expected values round 2.6 up and 5.2 down.
        assertEquals(listOf(1, 1), listOf(configuration.minimumDoorCountFor(BigDecimal(600)), configuration.maximumDoorCountFor(BigDecimal(600))))
        assertEquals(listOf(3, 5), listOf(configuration.minimumDoorCountFor(BigDecimal(2600)), configuration.maximumDoorCountFor(BigDecimal(2600))))
        // The Optissime count comes from a static function of two values, not from the ranges.
        assertEquals(listOf(3, 1), listOf(ParametricConfiguration.optissimeNumberOfDoorsFor(BigDecimal(900), BigDecimal(2250)),
            ParametricConfiguration.optissimeNumberOfDoorsFor(BigDecimal(900), BigDecimal(300))))
    }
}
