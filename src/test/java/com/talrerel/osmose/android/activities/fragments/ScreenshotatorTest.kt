package com.talrerel.osmose.android.activities.fragments

import android.os.Environment
import android.view.View
import app.screenshot.openScreen
import app.screenshot.openTools
import app.suite.common.kit.resources.ScreenshotConfigHolder
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.poldem.noeme.R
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

    private fun tap(id: Int) = tools.findViewById<View>(id).performClick()

    private fun pictures(label: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Osmose $label")

    @Test
    fun theReportsAreWrittenFromTheCatalogAndThePhotosTakenThroughTheScreenshots() {
        tap(R.id.screenshotator_report_dimensions_all)
        val dimensions = File(toolsFolder(), "dimensions_all.csv").readLines()
        assertEquals("id;reference;name;x;y;z", dimensions[0])
        assertEquals("the main catalog's four products", 5, dimensions.size)
        assertTrue(dimensions.contains("1;ALB-2S;Alba sofa;182;84;95"))

        tap(R.id.screenshotator_report_detailed)
        tap(R.id.screenshotator_possibilities_current)
        assertEquals(listOf("reference;name;possibility", "ALB-2S;Alba sofa;Alba sofa"), File(toolsFolder(), "possibilities_current.csv").readLines())

        tap(R.id.screenshotator_photo_furniture_all)
        TestBackend.await { ScreenshotConfigHolder.screenshotator == null }
        assertEquals(listOf("ALB-2S.png", "ALB-CRN.png", "NOR-1.png", "NOR-FS.png"), pictures("furnitures_all").list()!!.sorted())
    }

    @Test
    fun theScriptIsReplayedOnceDownloadedAPhotoAStep() {
        assertFalse(tools.findViewById<View>(R.id.screenshotator_tools_from_file).isEnabled)
        scriptFile().writeText("""{"name": "test run", "steps": [{"furniture_id": 3, "name": "armchair"}, {"furniture_id": 1, "name": "sofa"}]}""")
        tools.performClick()
        tap(R.id.screenshotator_tools_from_file)
        TestBackend.await { ScreenshotConfigHolder.screenshotator == null }
        assertEquals(listOf("armchair.png", "sofa.png"), pictures("test run").list()!!.sorted())
    }
}
