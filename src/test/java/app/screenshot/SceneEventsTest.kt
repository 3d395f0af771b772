/*
 * Drives the configurator screen, opened through openScreen, and checks what reaches the app from
 * scene events: a verticality validated from the project menu, and a configuration point tapped in
 * the scene. Each test starts a fresh backend and screen in open and stops the backend in stop.
 * State on AppController and Presenters is therefore read through getters on every use. straighten
 * is the shared path for the verticality tests: it adds a capture, clicks the verticality button,
 * validates, and drains the main looper so posted results land before the assertions.
 */
package app.screenshot

import android.os.Looper.getMainLooper
import android.util.Log
import android.view.View
import app.analytics2.AppController
import app.data.captures.CaptureChange
import app.input.ButtonInput
import app.screenshot.panel.PanelState
import app.screenshot.panel.PanelTarget
import backend.BackendStandIn
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.GdxNativesLoader
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.BaseCapture
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.ConfigPointData
import engine.scene.SceneBridge
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.MenuActions

/** What the scene reports to the configurator's screen, opened from the app's start: the verticality's results and the configuration points tapped. */
@RunWith(RobolectricTestRunner::class)
class SceneEventsTest {
    private lateinit var backend: BackendStandIn
    private lateinit var screen: VisualizationActivityPortrait
    /**
     * A getter rather than a stored field, so each read finds the fragment currently attached
     * under the main fragment id.
     */
    private val fragment get() = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
    /**
     * The !! fails the test at the point of use if the configurator's screenshot controller has no
     * cache.
     */
    private val panel get() = Presenters.configurator().screenshots.cache!!.panel

    @Before
    fun open() {
        backend = TestBackend.start()
        screen = openScreen()
    }

    @After
    fun stop() = backend.stop()

    /** The user's capture, taken in [mode] with the mask [mask]; the project menu's verticality button, then its validation. */
    private fun straighten(mode: Mode3d, mask: String): BaseCapture {
        val capture = BaseCapture(mode, BaseCapture.Mask(true, mask))
        // The capture is added before the verticality button is clicked, so it is already in the
        // project when the tool opens and validates.
        AppController.instance().project().captures += capture
        // The menu action receives a fresh View built on the screen, which supplies its context.
        MenuActions.VERTICALITY.onClick(View(screen))
        fragment.onButtonInput(ButtonInput.VERTICALITY_VALIDATE)
        // Drains the tasks posted to the main looper, so results delivered after validation are
        // applied before the caller asserts.
        shadowOf(getMainLooper()).idle()
        return capture
    }

    @Test
    fun theValidatedVerticalityUpdatesTheUsersCaptureAndLoadsItsMask() {
        // Loads libGDX's native libraries, which Pixmap and PixmapIO need before the mask can be
        // written or read.
        GdxNativesLoader.load()
        val mask = File(screen.cacheDir, "mask.png")
        // A blank 3x2 image; its width of 3 is what the editor's loaded mask is checked against
        // below.
        PixmapIO.writePNG(FileHandle(mask), Pixmap(3, 2, Pixmap.Format.RGBA8888))
        val capture = straighten(Mode3d.VERTICALITY, mask.path)
        // straighten returns the same object it added, so these assertions read fields set on it:
        // up has y 1 and z 0, and direction points along negative z.
        assertEquals(listOf(1f, 0f), capture.up!!.run { listOf(y, z) })
        assertEquals(-1f, capture.direction!!.z)
        assertEquals(listOf(CaptureChange.VERTICALITY), capture.changes)
        assertEquals(3, SceneBridge.editor.mask.width)
        // After validation, the project menu fragment is expected to be shown again under its tag.
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("tool_project_menu_fragment_tag"))
    }

    @Test
    fun aCaptureOfAnotherModeGoesBackToItsMode() {
        val capture = straighten(Mode3d.FREEZE, "mask.png")
        // A capture taken in FREEZE puts the project back in FREEZE after verticality, rather than
        // leaving it in verticality mode.
        assertEquals(Mode3d.FREEZE, AppController.instance().project().mode3d)
        assertEquals(listOf(CaptureChange.VERTICALITY), capture.changes)
    }

    @Test
    fun anUnreadableMaskIsLoggedSilently() {
        GdxNativesLoader.load()
        // Clears earlier log lines, so the search below only sees what this validation logs.
        ShadowLog.clear()
        val capture = straighten(Mode3d.VERTICALITY, "no such mask.png")
        assertEquals(listOf(CaptureChange.VERTICALITY), capture.changes)
        // The failed load is expected as a warning under ErrorReporter that names the path, while
        // the capture still records its change.
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").any { it.type == Log.WARN && "no such mask" in it.msg })
    }

    @Test
    fun aTappedConfigurationPointOpensTheConfigurationPanel() {
        // The arguments are positional: per the assertions below, 7L becomes the target's category
        // and listOf(4L) the point's available parts.
        SceneBridge.tapConfigPoint(ConfigPointData(7L, 1, 3L, listOf(4L), listOf("back"), true))
        shadowOf(getMainLooper()).idle()
        val target = panel.currentTarget!!
        assertEquals(PanelState.Mode.CONFIGURATION, panel.mode)
        assertEquals(PanelTarget.Type.TARGET_CONFIG_POINT, target.type)
        assertEquals(listOf(7L), target.category)
        assertEquals(listOf(4L), target.configPoint!!.availableParts)
    }

    @Test
    fun withInAppPoiConfigurationTheNextPointKeepsTheContentThePanelShows() {
        // A process-wide flag; the finally block turns it off again even when an assertion fails,
        // so later tests start with it off.
        ModelConfiguration.isConfiguratorInAppPoiEnabled = true
        try {
            panel.showTarget(PanelTarget(PanelTarget.Type.TARGET_CONFIG_POINT_ACCESSORIES, 1L, listOf(1L), true, null), false)
            SceneBridge.tapConfigPoint(ConfigPointData(8L, 0, 3L, emptyList(), emptyList(), false))
            shadowOf(getMainLooper()).idle()
            // With the flag on, the panel keeps the accessories type and only takes the tapped
            // point's id, 8L.
            assertEquals(PanelTarget.Type.TARGET_CONFIG_POINT_ACCESSORIES, panel.currentTarget!!.type)
            assertEquals(8L, panel.currentTarget!!.id)
        } finally {
            ModelConfiguration.isConfiguratorInAppPoiEnabled = false
        }
    }
}
