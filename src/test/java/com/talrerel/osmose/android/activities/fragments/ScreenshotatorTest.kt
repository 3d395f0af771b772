/*
 * Exercises the screenshot tools panel opened from the configurator's screen, with a backend
 * started before each test and stopped after it. The report buttons must write CSV files under
 * toolsFolder() built from the catalog. The photo button must render one PNG per product that has
 * a 3D model, at the size stored in the generator's settings. The from-file button stays disabled
 * until a script file exists; it then replays the script's steps into a folder named after the
 * script. The generator runs off the main thread, so each test waits until
 * ScreenshotConfigHolder.screenshotator is cleared.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Environment
import android.view.View
import app.base.common.storage.prefs.PreferenceStore
import app.configurator.ConfiguratorHost
import app.screenshot.openScreen
import app.screenshot.openTools
import app.suite.common.kit.resources.ScreenshotConfigHolder
import backend.BackendStandIn
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.utils.GdxNativesLoader
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screenshot generator's tools, opened from the configurator's screen. */
@RunWith(RobolectricTestRunner::class)
class ScreenshotatorTest {
    private lateinit var backend: BackendStandIn
    private lateinit var tools: View

    @Before
    fun start() {
        backend = TestBackend.start()
        tools = openTools(openScreen())
    }

    @After
    fun stop() = backend.stop()

    /**
     * Clicks a button inside the tools panel; it throws if the id is not found in that panel.
     */
    private fun tap(id: Int) = tools.findViewById<View>(id).performClick()

    /**
     * Photos land in the public pictures directory, in a folder named "Osmose " followed by the
     * label, for example "Osmose furnitures_all".
     */
    private fun pictures(label: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Osmose $label")

    @Test
    fun theReportsAreWrittenFromTheCatalogAndThePhotosTakenThroughTheScreenshots() {
        tap(R.id.screenshotator_report_dimensions_all)
        // Six lines are expected: the header plus one line for each of the five products.
        val dimensions = File(toolsFolder(), "dimensions_all.csv").readLines()
        assertEquals("id;reference;name;x;y;z", dimensions[0])
        assertEquals("the main catalog's five products (with the wardrobe)", 6, dimensions.size)
        assertTrue(dimensions.contains("1;ALB-2S;Alba sofa;182;84;95"))

        tap(R.id.screenshotator_report_detailed)
        tap(R.id.screenshotator_possibilities_current)
        assertEquals(listOf("reference;name;possibility", "ALB-2S;Alba sofa;Alba sofa"), File(toolsFolder(), "possibilities_current.csv").readLines())

        // The generator's settings give the photos' size (the host, made once for the process, reads them from its own context).
        val host = ConfiguratorHost.instance!!.context
        // The photos must be 64 by 48 pixels, which is read back from one PNG at the end of the
        // test.
        PreferenceStore.putInt(host, "SCREENSHOTATOR_OUTPUT_WIDTH", 64)
        PreferenceStore.putInt(host, "SCREENSHOTATOR_OUTPUT_HEIGHT", 48)
        // The flag is reset in finally so that a failed wait cannot leave generator mode on for
        // later tests.
        ModelConfiguration.isScreenshotGenerator = true
        try {
            tap(R.id.screenshotator_photo_furniture_all)
            // The run counts as done once the generator clears its holder.
            TestBackend.await { ScreenshotConfigHolder.screenshotator == null }
        } finally {
            ModelConfiguration.isScreenshotGenerator = false
        }
        // The footstool, without a 3D model, is skipped.
        assertEquals(listOf("ALB-2S.png", "ALB-CRN.png", "NOR-1.png", "WRD-SL.png"), pictures("furnitures_all").list()!!.sorted())
        // Pixmap needs libGDX's native code, which is loaded here only to read the PNG's size.
        GdxNativesLoader.load()
        assertEquals(64 to 48, Pixmap(FileHandle(File(pictures("furnitures_all"), "NOR-1.png"))).let { it.width to it.height })
    }

    @Test
    fun theScriptIsReplayedOnceDownloadedAPhotoAStep() {
        assertFalse(tools.findViewById<View>(R.id.screenshotator_tools_from_file).isEnabled)
        // The script has two steps, each with a furniture id and a name, so two photos named after
        // the steps are expected.
        scriptFile().writeText("""{"name": "test run", "steps": [{"furniture_id": 3, "name": "armchair"}, {"furniture_id": 1, "name": "sofa"}]}""")
        // This click on the panel comes between writing the script and tapping the from-file
        // button, which was disabled before the file existed.
        tools.performClick()
        tap(R.id.screenshotator_tools_from_file)
        TestBackend.await { ScreenshotConfigHolder.screenshotator == null }
        assertEquals(listOf("armchair.png", "sofa.png"), pictures("test run").list()!!.sorted())
    }
}
