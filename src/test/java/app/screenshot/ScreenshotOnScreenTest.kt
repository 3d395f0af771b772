/*
 * Exercises the screenshot flow on the configurator screen. The photo control saves a picture, the
 * snackbar action opens a preview, and the preview's share, delete and close buttons act on it,
 * while the left button bar slides out and back. Each test opens a fresh screen through
 * openScreen, and stop clears process-wide caches that would otherwise carry over into the next
 * test. openScreen and openTools are internal, so other tests in the package reuse the same
 * startup and tools path.
 */
package app.screenshot

import app.configurator.openConfiguratorScreen
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import app.ui.visualization.callbacks.VisualizationFlagRunner
import app.visualization.menu.ButtonClick
import app.visualization.menu.ControlsMenu
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The screenshot from the configurator's screen, opened from the app's start by a product's link. */
@RunWith(RobolectricTestRunner::class)
class ScreenshotOnScreenTest {
    private lateinit var backend: BackendStandIn
    private lateinit var screen: VisualizationActivityPortrait

    @Before
    fun open() {
        backend = TestBackend.start()
        screen = openScreen()
    }

    @After
    fun stop() {
        backend.stop()
        // The file provider keeps the roots it read for the whole process; the next test's files lie elsewhere.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun thePhotoButtonSavesAScreenshotThatTheSnackbarShowsSharesAndDeletes() {
        // Material's snackbar manager is one for the process: a snackbar that an earlier test left up would keep ours waiting.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").let { c ->
            val manager = c.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
            listOf("currentSnackbar", "nextSnackbar").forEach { c.getDeclaredField(it).apply { isAccessible = true }.set(manager, null) }
        }
        // The control chosen is PHOTO; the close view only serves as the view passed to the click.
        ButtonClick(ControlsMenu.ControlButton.PHOTO).onClick(screen.findViewById(R.id.visualization_close))
        shadowOf(getMainLooper()).idle()
        // Fails here if saving produced no file; the file is kept to check the share's URI and the
        // deletion later.
        val file = Presenters.configurator().screenshots.getScreenshotFile()!!
        // The snackbar's action button opens the preview of the saved picture.
        screen.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.visualization_screenshot).visibility)
        // The left bar slides off screen while the picture shows.
        val left = screen.findViewById<TalrerelButtonContainer>(R.id.visualization_buttons).getLayout(TalrerelButtonLayout.Side.LEFT)
        // 300 ms of looper time lets the slide finish; the bar then sits translated left by its
        // full width.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(-left.width.toFloat(), left.translationX)
        val image = screen.findViewById<ImageView>(R.id.visualization_screenshot_image)
        // Polls with TestBackend.await until the preview has a drawable, instead of relying on a
        // single pass of the looper.
        TestBackend.await { image.drawable != null }
        assertNotNull(image.drawable)

        // As on a device, the pictures are in the external storage, which the file provider serves.
        ShadowEnvironment.setExternalStorageDirectory(file.parentFile!!.parentFile!!.parentFile!!.toPath())
        screen.findViewById<View>(R.id.visualization_screenshot_share).performClick()
        // Share starts a chooser whose wrapped intent carries the file's URI as EXTRA_STREAM; its
        // last segment must be the saved file's name.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(file.name, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)

        // Delete removes the file from disk and hides the preview; after the 300 ms slide the left
        // bar is back at 0.
        screen.findViewById<View>(R.id.visualization_screenshot_delete).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(file.exists())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.visualization_screenshot).visibility)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(0f, left.translationX)
    }

    @Test
    fun thePreviewsCloseHidesItAndBringsTheBarsBack() {
        ButtonClick(ControlsMenu.ControlButton.PHOTO).onClick(screen.findViewById(R.id.visualization_close))
        shadowOf(getMainLooper()).idle()
        // The snackbar's "see screenshot" action.
        VisualizationFlagRunner((screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment).toolboxFlag)()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        val left = screen.findViewById<TalrerelButtonContainer>(R.id.visualization_buttons).getLayout(TalrerelButtonLayout.Side.LEFT)
        assertEquals(-left.width.toFloat(), left.translationX)
        // Close hides the preview without deleting the file, and the bar returns once the slide
        // time has passed.
        screen.findViewById<View>(R.id.visualization_screenshot_close).performClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.visualization_screenshot).visibility)
        assertEquals(0f, left.translationX)
    }

    @Test
    fun theToolsButtonOpensTheScreenshotGeneratorsToolsAndTheirCloseHidesThem() {
        val tools = openTools(screen)
        tools.findViewById<View>(R.id.screenshotator_tools_close).performClick()
        shadowOf(getMainLooper()).idle()
        // Close detaches the tools' view, which is why its parent is null.
        assertNull(tools.parent)
    }
}

/** Opens the configurator's screen from the app's start by a product's link, the product loaded. */
internal fun openScreen(): VisualizationActivityPortrait {
    // The app's startup runs from the splash activity first, and awaitStartup waits on it before
    // the configurator screen is opened.
    TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
    val screen = openConfiguratorScreen().get()
    // The opened screen's posted work is drained before the screen is handed back.
    shadowOf(getMainLooper()).idle()
    return screen
}

/** Taps the screen's tools button: the screenshot generator's tools open; their view. */
internal fun openTools(screen: VisualizationActivityPortrait): View {
    ButtonClick(ControlsMenu.ControlButton.SCREENSHOTATOR_TOOLS).onClick(screen.findViewById(R.id.visualization_close))
    shadowOf(getMainLooper()).idle()
    // The tools' container is taken as the grandparent of its close button, which depends on that
    // nesting in the layout.
    return screen.findViewById<View>(R.id.screenshotator_tools_close).parent.parent as View
}
