package app.shades

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.SearchAdapter
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import app.configurator.openConfiguratorScreen
import app.screenshot.ConfigurationFlagsOwner
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.ToolShadeCategoryChooser
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.presentation.registry.Presenters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shades' pieces of the configurator's screen, opened from the app's start by the sofa's link. */
@RunWith(RobolectricTestRunner::class)
class ShadesTest {
    private lateinit var backend: BackendStandIn

    @After
    fun stop() = backend.stop()

    private fun openScreen(): VisualizationActivityPortrait {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        return openConfiguratorScreen().get()
    }

    @Test
    fun theChosenCategoryIsSelectedAndTheChooserCloses() {
        val screen = openScreen()
        val main = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment

        Presenters.configurator().view!!.showCategoryChooser(ConfigurationViewCategoryChooser(1, listOf(2L, 1L)))
        shadowOf(getMainLooper()).idle()
        val chooser = main.childFragmentManager.findFragmentByTag("tool_shade_category_chooser_fragment_tag") as ToolShadeCategoryChooser
        val items = chooser.requireView().findViewById<ViewGroup>(R.id.tool_shade_category_chooser_list).children.map { it as TextView }.toList()
        assertEquals(listOf("Woods", "Fabrics"), items.map { it.text.toString() })

        items[0].performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("Woods", Presenters.configurator().controller.withCache { it.configurations.selectedShadeCategory() }!!.name())
        assertNull(main.childFragmentManager.findFragmentByTag("tool_shade_category_chooser_fragment_tag"))
    }

    @Test
    fun theChoosersSwitchesSetTheConfigurationFlagsWhileTheirOwnerListens() {
        val screen = openScreen()
        val holder = Chooser_Container.ChooserViewHolder(screen.layoutInflater.inflate(R.layout.fragment_part_chooser__container, null))
        val cache = Presenters.configurator().controller.withCache { it }
        val owner = ConfigurationFlagsOwner(cache, holder.applyEverywhereSwitch(), holder.opacitySwitch())
        val flags = cache.configurationFlags

        holder.applyEverywhereSwitch().isChecked = true
        assertEquals(true to false, flags.applyEverywhere to flags.opacity)
        holder.opacitySwitch().isChecked = true
        holder.applyEverywhereSwitch().isChecked = false
        assertEquals(false to true, flags.applyEverywhere to flags.opacity)

        owner.dispose()
        holder.opacitySwitch().isChecked = false
        assertEquals(true, flags.opacity)
    }

    @Test
    fun theShadeSearchFiltersEditTheSearchAndTellTheirListener() {
        val screen = openScreen()
        val main = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
        val (fabrics, woods, leathers) = CacheHolder.instance!!.cacheManager.shadeCategories().categories(listOf(1L, 2L, 3L))
        val material = SearchItemMultiple("Material", 1, woods)
        SearchItemMultipleSubItem(material, "Oak", woods, false)
        SearchItemMultipleSubItem(material, "Leather", leathers, false)
        val search = ShadeSearch(listOf(SearchItemBasic("Fabrics only", 0, fabrics), material, SearchItemString("Name")))
        var changes = 0
        val adapter = SearchAdapter(main, object : SearchAdapter.SearchListener {
            override fun onSearchChanged() { changes++ }
        })
        val list = RecyclerView(screen).also { it.layoutManager = LinearLayoutManager(screen); it.adapter = adapter }
        screen.addContentView(list, ViewGroup.LayoutParams(1000, 3000))
        adapter.showSearch(search)
        fun row(position: Int): View {
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            shadowOf(getMainLooper()).idle()
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }

        row(0).findViewById<SwitchCompat>(R.id.item_search_switch).performClick()
        assertEquals(mapOf(0 to setOf(fabrics.id())) to 1, search.tags to changes)

        (row(1) as ViewGroup).getChildAt(0).performClick()
        (row(3) as CheckBox).performClick()
        assertEquals(mapOf(0 to setOf(fabrics.id()), 1 to setOf(leathers.id())) to 2, search.tags to changes)
        adapter.notifyItemChanged(1)
        assertEquals("(1)", row(1).findViewById<TextView>(R.id.item_search_selected_count).text.toString())

        row(4).findViewById<EditText>(R.id.item_search_user_string).setText("Oak")
        assertEquals("Oak" to 3, search.searchString to changes)
    }
}
