/*
 * Runs editor commands directly through EditorContext.run and checks each command's effect on the
 * context's state, scene manager, render pipeline, POI manager and view. JUnit creates a new test
 * instance per test, so each test gets a new context. EditorSettings, SceneModel.globalScale,
 * PoiMobility and SelectionConstants are static, however, and keep their values between tests.
 * Commands are configured with apply and then run; some are kept and run a second time to compare
 * the two runs. Native GDX libraries are loaded once for the class because Pixmap uses them.
 */
package app.editor.commands

import app.client.core.ui.base.toolbar.config.DisplayConfiguration
import app.client.core.ui.base.toolbar.config.DisplayConfiguration.PoiDisplayMode
import app.client.core.ui.base.toolbar.config.DisplayConfiguration.ToolbarDisplayMode
import app.core.Scene
import app.editor.data.Capture
import app.editor.logic.context.EditorContext
import app.editor.logic.mode.ModeController.Mode
import app.editor.logic.mode.ModeListener
import app.editor.logic.poi.PoiManager
import app.editor.logic.poi.PoiMobility
import app.editor.model.cupboard.Cupboard
import app.editor.render.FrameOutput
import app.editor.model.cupboard.parametric.instance.CupboardInstance
import app.editor.scene.SceneDisplay
import app.editor.scene.SceneModel
import app.editor.settings.EditorSettings
import app.editor.settings.camera.control.capture.GuideState
import app.editor.ui.selection.Selection
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.GdxNativesLoader
import com.badlogic.gdx.utils.GdxRuntimeException
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import app.engine.io.source.ByteArraySource
import engine.parametric.ParametricModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.io.File
import java.nio.ByteBuffer
import scene.selection.stencil.SelectionConstants
import scene.selection.stencil.SelectionConstants.SelectionMode

/** The editor commands on the editor stand-in: each group's effect, read from the context. */
class EditorCommandsTest {
    private val editor = EditorContext()

    companion object {
        // Runs once before the class's tests, ahead of any Pixmap being created.
        @BeforeClass
        @JvmStatic
        fun natives() = GdxNativesLoader.load()
    }

    /**
     * Sets the target on a mode-switch command and runs it, which goes through the mode controller
     * and its listeners.
     */
    private fun switchTo(mode: Mode) = editor.run(CmdSwitchMode(editor).apply { targetMode = mode })

    /**
     * Loads two models, both with furniture id 7. The cushion, with "5" where the sofa has "root",
     * becomes the sofa's accessory that CmdUnload later removes with anchorId 5. Only the sofa
     * carries paramsData.
     */
    private fun loadSofa(loaded: Model3D.Callback? = null) = CmdLoadJson(editor).apply {
        callback = loaded
        models += Model3D("models/sofa.g3dj", "sofa", "root", 7L, 0L, 70L).apply { paramsData = "{\"width\":2}" }
        models += Model3D("models/cushion.g3dj", "cushion", "5", 7L, 7L, 71L)
        editor.run(this)
    }

    @Test
    fun loadUnloadAndClear() {
        var loadedCalls = 0
        // The callback runs once for the whole command, not once per model: two models give one
        // call.
        loadSofa { loadedCalls++ }
        assertEquals(1, loadedCalls)
        val sofa = editor.state.findFurniture(7L)!!
        assertEquals("models/sofa.g3dj", sofa.content.descriptor.path)
        assertTrue(sofa.buildParams != null && sofa.customParams != null)
        assertEquals(listOf("cushion"), sofa.accessories.map { it.name })
        assertTrue(editor.sceneManager.sceneModel != null)

        // With an accessory name, unload removes only that accessory; the furniture stays in the
        // scene as the same object.
        editor.run(CmdUnload(editor).apply { furnitureId = 7L; accessoryName = "cushion"; anchorId = 5L })
        assertTrue(sofa.accessories.isEmpty)
        assertSame(sofa, editor.state.findFurniture(7L))
        // An id that is not in the scene makes run throw UnreferencedObjectException.
        val unknown = CmdUnload(editor).apply { furnitureId = 8L }
        assertThrows(UnreferencedObjectException::class.java) { editor.run(unknown) }
        // Without an accessory name, unloading removes the furniture itself.
        editor.run(CmdUnload(editor).apply { furnitureId = 7L })
        assertNull(editor.state.findFurniture(7L))

        loadSofa()
        // Clear empties the render list and also drops the scene model that the first load
        // created.
        editor.run(CmdEditorClear(editor))
        assertTrue(editor.state.renderList.isEmpty)
        assertNull(editor.sceneManager.sceneModel)
    }

    @Test
    fun unloadAllEmptiesTheScene() {
        loadSofa()
        editor.run(CmdLoadJson(editor).apply { models += Model3D("models/bed.obj", "bed", "root", 9L, 0L, 90L) })
        // With unloadAll the id does not limit the unload: the sofa loaded earlier goes along with
        // bed 9.
        editor.run(CmdUnload(editor).apply { furnitureId = 9L; unloadAll = true })
        assertTrue(editor.state.renderList.isEmpty)
    }

    @Test
    fun contentIsReadByTheModelsExtension() {
        editor.run(CmdLoadJson(editor).apply {
            // The .glb content is read into a byte buffer; the bytes 1 and 0 read back as the
            // short 1, so the buffer is little-endian rather than Java's default big-endian, which
            // would give 256.
            models += Model3D("models/lamp.glb", "lamp", "root", 4L, 0L, 40L).apply { source = ByteArraySource(byteArrayOf(1, 0)) }
        })
        val content = editor.state.findFurniture(4L)!!.content.descriptor.content as ByteBuffer
        assertEquals(1.toShort(), content.short)
        val unknown = CmdLoadJson(editor).apply { models += Model3D("models/lamp.fbx", "lamp", "root", 5L, 0L, 50L) }
        assertThrows(NullPointerException::class.java) { editor.run(unknown) }
    }

    @Test
    fun parametricInstanceTakesItsCupboardsParamsWithItsOwn() {
        // The cupboard sets shelves 3 and doors 2, and the element under it sets doors 1.
        val cupboard = ParametricModel(File("c.bin"), "cupboard", "root", 3L, 0L, 30L).apply {
            cupboardWidth = 1.2f
            params.values["shelves"] = 3f
            params.values["doors"] = 2f
        }
        val element = ParametricModel(File("e.bin"), "element", "2", 3L, 3L, 31L).apply { params.values["doors"] = 1f }
        editor.run(CmdLoadParam(editor).apply { models += cupboard; models += element })
        val parent = editor.state.findFurniture(3L) as Cupboard
        val instance = parent.accessories.first() as CupboardInstance
        // The instance's params are the cupboard's overlaid with its own: shelves 3 comes from the
        // cupboard and doors 1 from the element. The cupboard's own config still has doors 2, so
        // the merge does not write back.
        assertEquals(mapOf("shelves" to 3f, "doors" to 1f), instance.params.values)
        assertEquals(2f, parent.cupboardConfig.params.values["doors"])

        loadSofa()
        // A parametric element whose parent, furniture 7, is the sofa rather than a Cupboard makes
        // the load throw GdxRuntimeException.
        val onSofa = CmdLoadParam(editor).apply { models += ParametricModel(File("e.bin"), "element", "2", 7L, 7L, 32L) }
        assertThrows(GdxRuntimeException::class.java) { editor.run(onSofa) }
    }

    @Test
    fun modeSwitchTellsListenersInThreePassesThenChanges() {
        val calls = mutableListOf<String>()
        editor.modeController.listeners += object : ModeListener {
            override fun beforeSwitch(from: Mode, to: Mode) { calls += "before $from>$to" }
            override fun switchMode(from: Mode, to: Mode, scene: Scene?) { calls += "switch $from>$to" }
            override fun afterSwitch(from: Mode, to: Mode) { calls += "after $from>$to" }
        }
        switchTo(Mode.FREEZE)
        // Starting from NONE, the three passes run in order (before, switch, after), and
        // currentMode changes as well.
        assertEquals(listOf("before NONE>FREEZE", "switch NONE>FREEZE", "after NONE>FREEZE"), calls)
        assertEquals(Mode.FREEZE, editor.modeController.currentMode)
    }

    @Test
    fun capturesAndMaskNeedTheirModes() {
        val mask = Pixmap(4, 4, Pixmap.Format.RGBA8888)
        val loadMask = CmdLoadMask(editor).apply { this.mask = mask }
        // CmdLoadMask outside FREEZE throws with the message "Not in Freeze mode", and
        // CmdCapturePose throws in the starting mode NONE too.
        assertEquals("Not in Freeze mode", assertThrows(RuntimeException::class.java) { editor.run(loadMask) }.message)
        assertThrows(RuntimeException::class.java) { editor.run(CmdCapturePose(editor)) }

        switchTo(Mode.AR)
        // The same pose capture succeeds once the editor is in AR.
        editor.run(CmdCapturePose(editor))
        val results = mutableListOf<Capture>()
        editor.renderPipeline.frameOutput.callback = FrameOutput.Callback { results += it }
        editor.run(CmdUpEditorGetResult(editor))
        // The callback receives a different Capture object from the pipeline's own, so the two can
        // change independently.
        assertNotSame(editor.renderPipeline.frameOutput.capture, results.single())

        switchTo(Mode.FREEZE)
        val frozen = Capture().apply { up.set(0f, 0.9f, 0.1f) }
        // In FREEZE the applied capture becomes the pipeline's capture by reference, and the mask
        // that failed before now loads.
        editor.run(CmdApplyFreezeCapture(editor).apply { capture = frozen })
        editor.run(loadMask)
        assertSame(frozen, editor.renderPipeline.frameOutput.capture)
        assertSame(mask, editor.mask)
        mask.dispose()
    }

    @Test
    fun guidesRebuildTheirMeshOnlyWhenShown() {
        // guideState belongs to the EditorSettings singleton, so the mode set here persists beyond
        // this test.
        val guides = EditorSettings.getInstance().guideState
        // Each point set holds four floats. The visible run copies endPoints into the guide mesh,
        // so the mesh's end takes r 0.8, the first endPoints value.
        val update = CmdUpdateEditorGuides(editor).apply { startPoints.set(0.1f, 0.2f, 0.1f, 0.9f); endPoints.set(0.8f, 0.2f, 0.9f, 0.9f) }
        guides.mode = GuideState.Mode.VISIBLE
        editor.run(update)
        assertEquals(update.endPoints, guides.mesh.end)
        guides.mode = GuideState.Mode.HIDDEN
        update.endPoints.set(0.5f, 0.5f, 0.5f, 0.5f)
        // With the guides HIDDEN, the run stores the new points in endGuide but leaves the mesh as
        // built: r stays 0.8 rather than 0.5.
        editor.run(update)
        assertEquals(update.endPoints, guides.endGuide)
        assertEquals(0.8f, guides.mesh.end.r)
    }

    @Test
    fun whitePageKeepsItsSizeAndPicture() {
        val size = Vector2(210f, 297f)
        editor.run(CmdSetWhitePageSize(editor).apply { pageSize = size })
        // The page size is copied: setting the passed vector to 1 by 1 after the run leaves the
        // state at 210 by 297.
        size.set(1f, 1f)
        assertEquals(Vector2(210f, 297f), editor.state.pageSize)
        val picture = Pixmap(2, 2, Pixmap.Format.RGBA8888)
        editor.run(CmdWhitePageLoad(editor).apply { pixmap = picture; pageName = "room" })
        // A load without a pixmap keeps the previous picture and only changes the page name.
        editor.run(CmdWhitePageLoad(editor).apply { pageName = "kitchen" })
        assertSame(picture, editor.whitePage.pixmap)
        assertEquals("kitchen", editor.whitePage.pageName)
        picture.dispose()
    }

    @Test
    fun poiConfigurationFocusAndScreenAreas() {
        val display = DisplayConfiguration(PoiDisplayMode.ONLY_ADD_POI, ToolbarDisplayMode.DEFAULT)
        // Configuring a POI for furniture 7 and anchor 5 creates one POI that holds the given
        // display configuration by reference.
        editor.run(CmdConfigPOI(editor).apply { furnitureId = 7L; anchorId = 5L; visible = true; poiType = display })
        val poi = editor.poiManager.pois.values.single()
        assertTrue(poi.visible && poi.display === display)
        editor.run(CmdDisablePOIMobility(editor).apply { disabled = true })
        // PoiMobility.enabled is static, so the disabled state outlives this test.
        assertFalse(PoiMobility.enabled)

        val dimension = CmdScreenDimension(editor).apply {
            // Rectangles are x, y, width and height: a 100 by 200 screen, the scene from y 50 with
            // height 150, and the POI area from y 60 with height 140.
            screenBounds = Rectangle(0f, 0f, 100f, 200f); sceneBounds = Rectangle(0f, 50f, 100f, 150f); poiBounds = Rectangle(0f, 60f, 100f, 140f)
        }
        editor.run(dimension)
        // With no focus and the info panel hidden, the POI bounds are used as given, and the
        // panel's drawn top stays 0 even though its topY is 80.
        assertEquals(Rectangle(0f, 60f, 100f, 140f), editor.poiManager.activeBounds)
        assertEquals(80f, editor.sceneView.infoPanel.topY)
        assertEquals(0f, editor.sceneView.infoPanel.drawnTopY)

        editor.poiManager.setFocus(poi)
        editor.sceneView.infoPanel.visible = true
        // Once a POI has focus and the panel is visible, the new POI bounds starting at y 0 leave
        // activeBounds at y 60, and the panel is drawn at 20.
        dimension.poiBounds = Rectangle(0f, 0f, 100f, 100f)
        editor.run(dimension)
        assertEquals(60f, editor.poiManager.activeBounds.y)
        assertEquals(20f, editor.sceneView.infoPanel.drawnTopY)
        editor.run(CmdPOIUnfocus(editor))
        assertEquals(PoiManager.FocusState.HOME, editor.poiManager.focusState)
        // Unfocusing returns to HOME, and only then is the y 0 of the last POI bounds applied.
        assertEquals(0f, editor.poiManager.activeBounds.y)
    }

    @Test
    fun viewSettings() {
        val pose = SceneModel.Pose(Vector3(1f, 0f, 2f), 90f)
        // Set before any load; the scene model created by the later load takes this pose object by
        // reference.
        editor.run(CmdSetDefaultPose(editor).apply { this.pose = pose })
        loadSofa()
        assertSame(pose, editor.sceneManager.sceneModel.pose)
        editor.run(CmdDisplaySceneScale(editor).apply { scaled = true })
        editor.run(CmdSetDisplayMode(editor).apply { displayMode = SceneDisplay.Mode.WIREFRAME })
        editor.run(CmdSetGlobalScale(editor).apply { scale = 0.5f })
        editor.run(CmdSetNavigationMode(editor).apply { mode = EditorSettings.NavigationMode.WALK })
        editor.run(CmdSetDraggable(editor).apply { draggable = false })
        assertTrue(editor.sceneView.scaled && editor.sceneView.displayMode == SceneDisplay.Mode.WIREFRAME)
        // globalScale is static on SceneModel, and the navigation mode lives on the settings
        // singleton, so both persist beyond this test.
        assertEquals(0.5f, SceneModel.globalScale)
        assertEquals(EditorSettings.NavigationMode.WALK, EditorSettings.getInstance().navigationMode)
        assertFalse(editor.state.interaction.draggable)

        val sofa = editor.state.findFurniture(7L)!!
        val cushion = sofa.accessories.first()
        editor.run(CmdSetSelectedItem(editor).apply { selection = Selection(sofa) })
        // Without multi-selection a new selection replaces the old one, leaving only the cushion
        // selected.
        editor.run(CmdSetSelectedItem(editor).apply { selection = Selection(cushion) })
        assertEquals(listOf<Any>(cushion), editor.selectionManager.selected)
        editor.run(CmdMultiSelection(editor).apply { enabled = true })
        // With multi-selection on, selections accumulate in order: the cushion first, then the
        // sofa.
        editor.run(CmdSetSelectedItem(editor).apply { selection = Selection(sofa) })
        assertEquals(listOf(cushion, sofa), editor.selectionManager.selected)

        // Reads the value currently held by the static selection-mode state.
        val mode = { (SelectionConstants.modeState as app.engine.graphics.core.render.gl.state.StateValue.Value<*>).value }
        EditorSettings.setRenderMode(SelectionMode.MESH_MODE)
        // With framebufferMode false, the first run keeps the configured MESH_MODE.
        editor.run(CmdPostFilter(editor).apply { framebufferMode = false })
        assertEquals(SelectionMode.MESH_MODE, mode())
        editor.run(CmdPostFilter(editor).apply { framebufferMode = true })
        assertEquals(SelectionMode.FRAMEBUFFER_MODE, mode())
        // After a framebuffer run, false gives BOX_MODE rather than the MESH_MODE that was
        // configured before.
        editor.run(CmdPostFilter(editor).apply { framebufferMode = false })
        assertEquals(SelectionMode.BOX_MODE, mode())
    }
}
