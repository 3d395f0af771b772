/*
 * Opens the home activity before each test, then checks the ConfiguratorHost singleton's
 * preferences, layout rectangles, exit confirmation, toasts, error display and URL opening. Some
 * tests bind a project screen presenter as the host's controller. The host's state is global, so
 * the controller is cleared after each test.
 */
package app.configurator

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import app.analytics2.Preferences.ColorPreference
import app.analytics2.Preferences.DecimalPreference
import app.analytics2.Preferences.FeatureFlag
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.base.shared.model.logic.errors.ErrorEvent
import app.catalog.tabs.ProjectScreenPresenter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Rectangle
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.math.BigDecimal
import java.time.Duration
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
import org.robolectric.shadows.ShadowToast

/** The host services that ConfiguratorHost gives the configurator, with the home screen on screen. */
@RunWith(RobolectricTestRunner::class)
class ConfiguratorHostTest {
    private val host get() = ConfiguratorHost.instance!!
    private lateinit var activity: HomeNavigationActivity

    @Before
    fun open() {
        activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
    }

    @After
    fun unbind() {
        // The host outlives the test; a presenter left bound to a finished activity would carry
        // into the next test.
        host.controller = null
    }

    /**
     * Binds a fresh presenter to the test activity and makes it the host's controller, which the
     * layout and exit checks need.
     */
    private fun bindPresenter() = ProjectScreenPresenter(Controller.ControllerKey.PROJECT_SCREEN).also {
        it.bind(activity)
        host.controller = it
    }

    @Test
    fun settingsAreReadByOrdinal() {
        assertTrue(host.getBooleanPreference(FeatureFlag.CONFIGURATOR_TOP_RECAP_BANNER))
        assertTrue("a hide_ resource is read negated", host.getBooleanPreference(FeatureFlag.PRICES))
        assertTrue(host.getBooleanPreference(FeatureFlag.PHONE_LAYOUT))
        assertFalse(host.getBooleanPreference(FeatureFlag.STORE_MODE))
        // A stored STORE_MODE preference overrides the default read just above.
        PreferenceStore.putBoolean(host.context, "STORE_MODE", true)
        assertTrue(host.getBooleanPreference(FeatureFlag.STORE_MODE))
        assertEquals(BigDecimal("1.05"), host.getDecimalPreference(DecimalPreference.SELECTION_MAIN_EFFECT_SCALE))
        assertEquals(BigDecimal(160), host.getDecimalPreference(DecimalPreference.CAMERA_FLOOR_HEIGHT))
        assertEquals(Color(0f, 0xb0 / 255f, 1f, 1f), host.getColorPreference(ColorPreference.SELECTION_PRIMARY))
        assertEquals(ApiMode.TALREREL, host.getApiMode())
        assertEquals("no AR on this device", Mode3d.VIEWER, host.mode3d)
    }

    @Test
    fun theLayoutLeavesRoomForTheMarginsTheTopBarAndThePanels() {
        // Gives Gdx a 1080 by 1920 screen for the layout computation.
        Gdx.graphics = object : MockGraphics() {
            override fun getWidth() = 1080
            override fun getHeight() = 1920
        }
        val plain = Rectangle()
        val chooser = Rectangle()
        val info = Rectangle()
        host.computeLayout(plain, chooser, info)
        // Without a bound controller the rectangles are left as they were, all zero.
        assertEquals(Rectangle(), plain)
        bindPresenter()
        host.computeLayout(plain, chooser, info)
        // x 80 plus width 920 ends at 1000, leaving 80 on each side of the 1080 width; height 1800
        // leaves 120 of the 1920.
        assertEquals(Rectangle(80f, 0f, 920f, 1800f), plain)
        // The chooser area ignores the left margin and starts at x 0.
        assertEquals(Rectangle(0f, 0f, 792f, 1800f), chooser)
        // The info area keeps the plain margins but starts 108 higher, ending at the same 1800.
        assertEquals(Rectangle(80f, 108f, 920f, 1692f), info)
    }

    @Test
    fun leavingDuringTheArHelpShowsItsButtonUntilItsBoxIsTicked() {
        // With no help layout bound, leaving needs no confirmation.
        assertTrue(host.confirmExit())
        val help = FrameLayout(activity)
        // The help layout is built by hand from the three ids that the toolbar binding looks up.
        val box = CheckBox(activity).also { it.id = R.id.fragment_visualization_help_ar_loading_checkbox; help.addView(it) }
        val button = View(activity).also { it.id = R.id.fragment_visualization_help_ar_loading_button; help.addView(it) }
        View(activity).also { it.id = R.id.fragment_visualization_help_ar_loading_waiting; help.addView(it) }
        bindPresenter().toolbarBinding.bindTo(help)
        // While the AR help shows and its box is unticked, the exit is refused.
        assertFalse(host.confirmExit())
        // A second of looper time runs before the button is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, button.visibility)
        box.isChecked = true
        // Ticking the box lets the exit through.
        assertTrue(host.confirmExit())
    }

    @Test
    fun toastsWithinFourSecondsOfTheLastOneAreDropped() {
        host.showToast("first", false)
        host.showToast("second", false)
        shadowOf(getMainLooper()).idle()
        // The second toast came within the window, so only the first was shown.
        assertEquals("first", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        // Moving the last toast time back four seconds takes the third toast out of the window.
        host.lastToastTime -= 4000
        host.showToast("third", true)
        shadowOf(getMainLooper()).idle()
        assertEquals("third", ShadowToast.getTextOfLatestToast())
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun errorsShowOnTheActivityAndAddressesOpenFromIt() {
        // A DISPLAYED report shows the exception's message as a toast.
        host.onError(ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, IllegalStateException("No 3D data")))
        assertEquals("No 3D data", ShadowToast.getTextOfLatestToast())
        assertTrue(host.openUrl("https://example.com/"))
        // The URL opens through the home activity, whose next started intent is a view action.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }
}
