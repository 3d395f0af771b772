/*
 * Exercises the 3D screen's control buttons after openScreen has brought the app up with the
 * backend running. Each click goes through ButtonClick as a tap would. The main looper is then
 * idled so posted work settles before the state is read. The price check reads the top banner from
 * inside VisualizationMainFragment's view content.
 */
package app.visualization

import android.os.Bundle
import android.os.Looper.getMainLooper
import app.screenshot.openScreen
import app.visualization.menu.ButtonClick
import app.visualization.menu.ControlsMenu
import app.visualization.menu.ControlsMenu.ControlButton
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.poldem.noeme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The 3D screen's price toggle, project button and bars, from the app's start with the sofa in the configurator. */
@RunWith(RobolectricTestRunner::class)
class ScreenControlsTest {
    private lateinit var backend: BackendStandIn
    private lateinit var screen: VisualizationActivityPortrait
    private lateinit var main: VisualizationMainFragment

    @Before
    fun open() {
        backend = TestBackend.start()
        screen = openScreen()
        main = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
    }

    @After
    fun stop() = backend.stop()

    private fun click(button: ControlButton) {
        // The view passed to onClick is the screen's close view; the button acted on is the one
        // ButtonClick was built with.
        ButtonClick(button).onClick(screen.findViewById(R.id.visualization_close))
        shadowOf(getMainLooper()).idle()
    }

    private fun priceShown(): Boolean {
        var shown = false
        // shown stays false unless the block has run by the time runWithViewContent returns.
        main.runWithViewContent { shown = topBanner().priceVisible }
        return shown
    }

    @Test
    fun thePriceToggleHidesTheBannersPriceThenShowsItAgain() {
        assertTrue(priceShown())
        click(ControlButton.PRICE_TOGGLE)
        assertFalse(priceShown())
        // isActivated lives on the enum constant and follows the toggle: set after the first
        // click, cleared after the second.
        assertTrue(ControlButton.PRICE_TOGGLE.isActivated)
        click(ControlButton.PRICE_TOGGLE)
        assertTrue(priceShown())
        assertFalse(ControlButton.PRICE_TOGGLE.isActivated)
    }

    @Test
    fun theProjectEditButtonOpensTheProjectMenuAndTheOpenMenusAreSaved() {
        click(ControlButton.PROJECT_EDIT)
        assertTrue(main.childFragmentManager.findFragmentByTag("tool_project_menu_fragment_tag") is ToolProjectMenu)
        // Only MENU_GENERAL is expected in the saved list, so the project menu opened first is not
        // counted among the open menus.
        click(ControlButton.MENU_GENERAL)
        val state = Bundle().also { main.onSaveInstanceState(it) }
        assertEquals(arrayListOf(ControlButton.MENU_GENERAL.name), state.getStringArrayList(ControlsMenu.OPEN_MENUS_KEY))
    }
}
