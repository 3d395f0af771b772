/*
 * Checks the configurator's screenshot controller without going through the screen's UI. A request
 * goes to the engine, the result file is saved in the pictures folder, and the controller returns
 * to IDLE. start runs the app's startup from the splash activity, marks the scene bridge available
 * and opens product 1 in the configurator. The tests cover the saved image's pixels, a single
 * request in flight, a save failure, and how ConfiguratorHost treats transparency.
 */
package app.screenshot

import android.os.Environment
import app.base.HomeNavigationActivity
import app.configurator.ConfiguratorHost
import app.model.screenshot.ScreenshotType
import app.configurator.openInConfigurator
import backend.BackendStandIn
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.utils.GdxNativesLoader
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.actions.ActionDispatcher
import engine.scene.SceneBridge
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The configurator's screenshots, from the app's start with a product open in the configurator. */
@RunWith(RobolectricTestRunner::class)
class ScreenshotTest {
    private lateinit var backend: BackendStandIn
    private val shots get() = Presenters.configurator().screenshots
    /**
     * The app's folder under the public pictures directory, where the tests expect saved files.
     */
    private val pictures get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Osmose")

    @Before
    fun start() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        SceneBridge.available = true
        openInConfigurator(1)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun aScreenshotIsAnImageOfTheSceneSavedInThePictures() {
        shots.requestScreenshot(ScreenshotType.SCREENSHOT, null, null, null)
        val file = shots.getScreenshotFile()!!
        assertEquals(pictures, file.parentFile)
        val image = Pixmap(FileHandle(file))
        // The corner pixel should be the engine's background colour and the centre pixel the one
        // part's mark, both compared as RGBA8888 ints.
        assertEquals(Color.rgba8888(ActionDispatcher.BACKGROUND), image.getPixel(0, 0))
        assertEquals("the one part's mark", Color.rgba8888(ActionDispatcher.MARK), image.getPixel(image.width / 2, image.height / 2))
        assertEquals(ScreenshotController.State.IDLE, shots.state)
        assertTrue(shots.cache!!.panel.isVisible)
    }

    @Test
    fun aRequestWaitsForTheEnginesResultAndIgnoresOthersMeanwhile() {
        val engine = ActionDispatcher.instance.engine
        var result: File? = null
        // Replacing the receiver captures the engine's file instead of passing it on, so the
        // request stays open until the test delivers it.
        engine.screenshotReceiver = { result = it }
        shots.requestScreenshot(ScreenshotType.SCREENSHOT, null, null, null)
        assertEquals(ScreenshotController.State.WAITING_RESULT, shots.state)
        // While the request waits, the panel is hidden under the single key Screenshot.
        assertEquals(setOf("Screenshot"), shots.cache!!.panel.hidingKeys)
        val request = shots.request
        // A second request of another type, made while one waits, must leave the stored request
        // object unchanged.
        shots.requestScreenshot(ScreenshotType.PROJECT, null, null, null)
        assertTrue(request === shots.request)

        // Delivering the held file through SaveFileAction ends the wait and shows the panel again.
        SaveFileAction(shots).invoke(result!!)
        assertEquals(ScreenshotController.State.IDLE, shots.state)
        assertTrue(shots.cache!!.panel.hidingKeys.isEmpty())
        // A result that no request waits for is dropped.
        shots.onScreenshotReceived(File("stray.png"))
        // The stray file does not replace the file saved from the real result.
        assertEquals(result, shots.screenshotFile)
    }

    @Test
    fun anEngineFailureShowsTheScreenshotErrorAndEndsTheRequest() {
        Robolectric.buildActivity(HomeNavigationActivity::class.java).setup()
        pictures.deleteRecursively()
        pictures.parentFile!!.mkdirs()
        // A plain file at the folder's path stops the folder from being created, so saving fails.
        pictures.writeText("a file where the folder goes")
        shots.requestScreenshot(ScreenshotType.SCREENSHOT, null, null, null)
        // The failure is reported by a toast with this text, the request ends in IDLE, and no file
        // is stored.
        assertEquals("The screenshot could not be created.", ShadowToast.getTextOfLatestToast())
        assertEquals(ScreenshotController.State.IDLE, shots.state)
        assertNull(shots.getScreenshotFile())
    }

    @Test
    fun theHostKeepsTransparencyOnlyInTheGeneratorsTransparentScreenshots() {
        GdxNativesLoader.load()
        val host = ConfiguratorHost.instance!!
        // The alpha of the corner pixel, which is the low byte of an RGBA8888 value.
        fun alpha(file: File) = Pixmap(FileHandle(file)).getPixel(0, 0) and 0xff
        fun clear() = Pixmap(2, 2, Pixmap.Format.RGBA8888)
        // With the generator flag off, the saved screenshot comes out opaque, alpha 0xff.
        assertEquals(0xff, alpha(host.saveScreenshot(clear(), null, "plain", true)))
        ModelConfiguration.isScreenshotGeneratorTransparent = true
        try {
            // The second argument is a subfolder under pictures and the third is the file name
            // without .png, as the expected path shows.
            val generated = host.saveScreenshot(clear(), "sub", "clear", true)
            assertEquals(File(pictures, "sub/clear.png"), generated)
            assertEquals(0, alpha(generated))
            // saveImage stays opaque even with the flag on; only saveScreenshot keeps the alpha.
            assertEquals(0xff, alpha(host.saveImage(clear(), pictures, "image", true)))
        } finally {
            ModelConfiguration.isScreenshotGeneratorTransparent = false
        }
    }
}
