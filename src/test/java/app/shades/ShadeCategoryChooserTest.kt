package app.shades

import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.configurator.openConfiguratorScreen
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.ToolShadeCategoryChooser
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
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

/** The shade category chooser of the configurator's screen, opened from the app's start by the sofa's link. */
@RunWith(RobolectricTestRunner::class)
class ShadeCategoryChooserTest {
    private lateinit var backend: BackendStandIn

    @After
    fun stop() = backend.stop()

    @Test
    fun theChosenCategoryIsSelectedAndTheChooserCloses() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        val screen = openConfiguratorScreen().get()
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
}
