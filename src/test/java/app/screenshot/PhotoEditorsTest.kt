package app.screenshot

import android.os.Looper.getMainLooper
import android.view.View
import com.talrerel.osmose.core.model.objects.runtime.environments.BaseCapture
import org.robolectric.shadows.ShadowToast
import unnamed.MenuActions
import app.analytics2.AppController
import app.visualization.menu.ButtonClick
import app.visualization.menu.ControlsMenu.ControlButton
import backend.BackendStandIn
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.GdxNativesLoader
import com.google.android.gms.vision.CameraSource
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.SceneBridge
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The photo editors of the configurator's screen, opened from the app's start: the white page's photo, the mask, eraser, line and verticality editors. */
@RunWith(RobolectricTestRunner::class)
class PhotoEditorsTest {
    private lateinit var backend: BackendStandIn
    private lateinit var screen: VisualizationActivityPortrait
    /**
     * A getter, so the main fragment is looked up again on each use, including after reloadView.
     */
    private val fragment get() = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment

    @Before
    fun open() {
        backend = TestBackend.start()
        screen = openScreen()
    }

    @After
    fun stop() {
        // The photo test points the camera at a file through this static; clearing it keeps the
        // file from reaching the next test.
        CameraSource.imageFile = null
        backend.stop()
    }

    private fun click(button: ControlButton) {
        // Idling runs the work the click posts before the caller asserts.
        ButtonClick(button).onClick(screen.findViewById(R.id.visualization_close))
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun theWhitePagesPhotoBecomesTheWhitePageThatItsEditorShows() {
        // Natives are loaded before any Pixmap is made.
        GdxNativesLoader.load()
        // A blank 4 by 3 PNG in the cache directory becomes the camera's image, so the page size
        // and width asserted below come from it.
        CameraSource.imageFile = File(screen.cacheDir, "room.png").also { PixmapIO.writePNG(FileHandle(it), Pixmap(4, 3, Pixmap.Format.RGBA8888)) }
        click(ControlButton.WHITEPAGE_OPEN_CAMERA)
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("camera_fragment_tag"))
        click(ControlButton.WHITEPAGE_TAKE_PHOTO)
        assertEquals(Vector2(4f, 3f), SceneBridge.editor.state.pageSize)
        assertEquals(4, SceneBridge.editor.whitePage.pixmap.width)
        assertEquals("photo_0.png", SceneBridge.editor.whitePage.pageName)
        assertEquals(Mode3d.WHITEPAGE_EDITOR, AppController.instance().project().mode3d)
        // Taking the photo closes the camera fragment and leaves no configurator dialog open.
        assertNull(fragment.childFragmentManager.findFragmentByTag("camera_fragment_tag"))
        assertFalse(Presenters.configurator().dialogs.hasDialogs())
    }

    /** The user's capture taken in [mode]: the project menu's mask button, the bars rebuilt for the mask editor, [edit], then the drawing's validation; the drawing it opened on. */
    private fun validateMask(mode: Mode3d, edit: () -> Unit = {}): Pixmap {
        // The capture's mode is the one the mask is validated in.
        AppController.instance().project().captures += BaseCapture(mode)
        MenuActions.DRAW_MASK.onClick(View(screen))
        // reloadView rebuilds the bars for the mask editor, and idling lets that finish before the
        // drawing is read.
        fragment.reloadView()
        shadowOf(getMainLooper()).idle()
        // The drawing is kept before validation, which clears SceneBridge.maskDrawing.
        val drawing = SceneBridge.maskDrawing!!
        edit()
        click(ControlButton.DRAWING_VALIDATE)
        return drawing
    }

    @Test
    fun theValidatedMaskGoesOverTheCapturesPictureInItsMode() {
        val drawing = validateMask(Mode3d.FREEZE_PRECOMPUTED)
        assertEquals(Mode3d.FREEZE_PRECOMPUTED, AppController.instance().project().mode3d)
        // Validation makes the opened drawing itself the editor's mask and keeps the capture's
        // mode.
        assertSame(drawing, SceneBridge.editor.mask)
        assertNull(SceneBridge.maskDrawing)
    }

    @Test
    fun clearUndoAndRedoStepThroughTheMasksDrawingsThatItsValidationApplies() {
        GdxNativesLoader.load()
        // A filled 2 by 2 mask exists before editing, so undo has a drawing to return to.
        SceneBridge.editor.mask = Pixmap(2, 2, Pixmap.Format.RGBA8888).apply { setColor(-1); fill() }
        val opened = validateMask(Mode3d.FREEZE) {
            click(ControlButton.DRAWING_CLEAR)
            click(ControlButton.DRAWING_UNDO)
            // After clear then undo, the drawing is the editor's mask itself.
            assertSame(SceneBridge.editor.mask, SceneBridge.maskDrawing)
            click(ControlButton.DRAWING_REDO)
        }
        // Redo reapplies the clear, so the validated mask is a new pixmap whose pixel (1, 1) is 0.
        assertNotSame(opened, SceneBridge.editor.mask)
        assertEquals(0, SceneBridge.editor.mask.getPixel(1, 1))
    }

    @Test
    fun theEraserAndLineEditorsCancelAndValidateGoBackToTheCapturesMode() {
        AppController.instance().project().captures += BaseCapture(Mode3d.FREEZE_PRECOMPUTED)
        for ((editor, button) in listOf(MenuActions.ERASE to ControlButton.ERASER_CORRECTION_CANCEL,
                MenuActions.ERASE to ControlButton.ERASER_CORRECTION_VALIDATE, MenuActions.DRAW_LINES to ControlButton.LINE_EDITOR_VALIDATE_RESULT)) {
            editor.onClick(View(screen))
            click(button)
            // Each pair opens its editor and leaves by one button, and the mode must return to
            // FREEZE_PRECOMPUTED every time; the button's name labels a failing pair.
            assertEquals(button.name, Mode3d.FREEZE_PRECOMPUTED, AppController.instance().project().mode3d)
        }
    }

    @Test
    fun theVerticalitysResetTakesItsCaptureBackToItsStart() {
        val capture = BaseCapture().also { AppController.instance().project().captures += it }
        MenuActions.VERTICALITY.onClick(View(screen))
        // Tilting the capture's up vector along x gives the reset something to undo.
        SceneBridge.editor.renderPipeline.frameOutput.capture.up.set(1f, 0f, 0f) // the user's straightening, the renderer's
        click(ControlButton.RESET)
        click(ControlButton.VERTICALITY_VALIDATE)
        // Reset then validate leaves the capture's up vector with y at 1.
        assertEquals(1f, capture.up!!.y)
    }

    @Test
    fun aMaskThatTheCapturesModeRefusesShowsTheScreenshotError() {
        // A capture in WHITEPAGE_EDITOR mode has its mask refused: a toast reports it and the
        // editor keeps no mask.
        validateMask(Mode3d.WHITEPAGE_EDITOR)
        assertEquals("The screenshot could not be created.", ShadowToast.getTextOfLatestToast())
        assertNull(SceneBridge.editor.mask)
    }
}
