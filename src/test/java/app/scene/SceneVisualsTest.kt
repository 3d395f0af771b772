package app.scene

import android.os.Looper.getMainLooper
import app.analytics2.AppController
import app.configurator.model.loading.ConfiguratorController
import app.configurator.openConfiguratorScreen
import app.core.client.viewer.scene.ViewerScene
import app.core.shapes.GridPlane
import app.editor.commands.CmdPostFilter
import app.editor.logic.context.EditorContext
import app.input.ButtonInput
import app.engine.graphics.core.world.scene.SceneNode
import app.scene.dimension.DimensionLabels
import app.scene.dimension.PickableDimensionLabels
import app.scene.grid.FloorGrid
import app.scene.grid.Text2D
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.presentation.registry.Presenters
import core.datalayer.DataCache
import engine.scene.SceneBridge
import engine.scene.mesh.lines.plain.LineMesh
import engine.scene.text.TextComponents
import engine.scene.text.components.TextComponent
import org.junit.After
import com.badlogic.gdx.math.Vector3
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scene.selection.stencil.SelectionConstants.SelectionGroup
import scene.selection.stencil.StencilPass
import scene.selection.stencil.StencilState
import ui.measure.overlay.DimensionOverlay
import ui.measure.overlay.MeasureStyle

/**
 * The scene's visuals, from the app's start: the splash downloads the catalog, a furniture link
 * hands its product (the armchair, whose model is 120 x 80 x 60 cm) to the configurator, whose
 * session loads it into the scene; the scene draws a frame each time the app asks it to render.
 */
@RunWith(RobolectricTestRunner::class)
class SceneVisualsTest {
    private lateinit var backend: BackendStandIn
    /**
     * A getter, so each use fetches the scene through ViewerScene.get() at that moment rather than
     * holding one instance.
     */
    private val scene get() = ViewerScene.get()

    @Before
    fun start() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        // Set once startup has finished and before any test opens a product.
        SceneBridge.available = true
    }

    @After
    fun stop() = backend.stop()

    /**
     * Returns the configuration opened; the tests pass id 3, the armchair.
     */
    private fun open(furnitureId: Long) = app.configurator.openInConfigurator(furnitureId)

    /**
     * Clearing first leaves the given configuration as the sole selection; the render request then
     * draws a frame, so passes and overlay reflect it before the caller asserts.
     */
    private fun select(configuration: Configuration) {
        SceneBridge.selection.clear()
        SceneBridge.selection += configuration.instanceId()
        SceneBridge.requestRender()
    }

    /**
     * A label's shown text is the first layout of its text component.
     */
    private fun text(label: Text2D) = (label.getComponent(TextComponents.TEXT) as TextComponent).getLayout(0).text

    @Test
    fun theSelectedFurnitureWithDimensionsOnShowsItsDimensionsFadingInAndOut() {
        val armchair = open(3)
        scene.dimensions = true
        select(armchair)
        val overlay = scene.overlay!!
        val labels = overlay.measureLabel as DimensionLabels
        // The three labels follow the model's sizes along x, y and z.
        assertEquals(listOf("120.0 cm", "80.0 cm", "60.0 cm"), listOf(labels.xLabel, labels.yLabel, labels.zLabel).map(::text))
        assertTrue(labels.xLabel.getVisibility() && overlay.overallLabel.getVisibility() && !overlay.dimensionLabel.getVisibility())
        // The wait lets the fade-in run its course, so the frame drawn after it finds the overlay
        // fully opaque.
        Thread.sleep(250)
        SceneBridge.requestRender()
        assertEquals(1f, overlay.alpha)

        // The indicator flips to the overall outline.
        overlay.indicator.onPick()
        assertEquals(DimensionOverlay.OverlayMode.OVERALL, overlay.mode)
        assertTrue(overlay.dimensionLabel.getVisibility() && !overlay.overallLabel.getVisibility())

        scene.dimensions = false
        SceneBridge.requestRender()
        // Fading out takes the same wait between two frames to reach alpha 0, and the overlay is
        // dropped on the frame after that.
        Thread.sleep(250)
        SceneBridge.requestRender()
        assertEquals(0f, overlay.alpha)
        SceneBridge.requestRender()
        assertNull(scene.overlay)

        // The angled style labels the same dimensions.
        scene.style = MeasureStyle.angleStyle
        // With the angle style the measure label becomes PickableDimensionLabels, listing the same
        // three sizes.
        scene.dimensions = true
        SceneBridge.requestRender()
        val angled = scene.overlay!!.measureLabel as PickableDimensionLabels
        assertEquals(listOf("120.0 cm", "80.0 cm", "60.0 cm"), angled.labels.map(::text))
        scene.dimensions = false
        // Leaves the scene with dimensions off and the plain dimension style.
        scene.style = MeasureStyle.dimensionStyle
    }

    @Test
    fun theSelectionPassesRunForTheSelectedFurnitureAndFollowTheSelection() {
        val armchair = open(3)
        // Adding 100 to the armchair's instance id gives the sofa an id that differs from it.
        val sofa = Configuration(DataCache.instance.getFurnitures().byIds(listOf(1L)).blockingFirst(), armchair.instanceId() + 100)
        AppController.instance().project().addConfiguration(sofa)
        Presenters.configurator().session().load(sofa)
        // The wait ends when both products have parts in the scene.
        TestBackend.await { SceneBridge.parts.size == 2 }
        // The scene's object for a configuration, found by its key's configuration id; single
        // throws if none or several match.
        fun node(configuration: Configuration) = scene.objects.entries.single { it.key.configurationId == configuration.instanceId() }
            .value.getComponent(SceneNode.RENDER) as SceneNode
        // Renderables drawn in the latest frame, in draw order.
        fun drawn() = scene.pipeline.renderState.draws.map { it.renderable }

        select(armchair)
        // SelectionPass, StencilPass's three passes, GroupOutlinePass and SceneOutlinePass.
        assertEquals(List(6) { node(armchair).renderable }, drawn())
        assertTrue(ViewerScene.glCalls.contains("glColorMask"))
        assertEquals(setOf(node(armchair)), scene.selectionPass.selectedNodes)

        select(sofa)
        assertEquals(List(6) { node(sofa).renderable }, drawn())
        // Selecting the sofa deselects the armchair and zeroes its stencil write bits, so every
        // one of the six draws is the sofa's.
        assertFalse(node(armchair).selected)
        assertEquals(0, node(armchair).shaderBinding.writeBits)
        assertEquals(setOf(node(sofa)), scene.sceneOutlinePass.selectedNodes)

        // The editor's post filter: framebuffer mode keeps the passes, box mode stops them.
        val editor = EditorContext()
        // The bare CmdPostFilter, with framebufferMode at its default, stops the passes; the last
        // run turns framebuffer mode back on.
        editor.run(CmdPostFilter(editor).apply { framebufferMode = true })
        SceneBridge.requestRender()
        assertEquals(6, drawn().size)
        editor.run(CmdPostFilter(editor))
        SceneBridge.requestRender()
        assertTrue(drawn().isEmpty())
        editor.run(CmdPostFilter(editor).apply { framebufferMode = true })
    }

    @Test
    fun theFloorGridIsInTheSceneOutOfTheSelectionOutline() {
        open(3)
        val grid = scene.floorGrid.getComponent(SceneNode.RENDER) as SceneNode
        assertTrue(scene.root.children.contains(scene.floorGrid, true))
        assertTrue(scene.pipeline.nodes.contains(grid, true))
        assertEquals("floor_grid", (grid.renderable as GridPlane).material.name)
        // Drawing is disabled in its stencil state, which keeps the grid out of the selection
        // outline.
        assertFalse((grid.components[StencilPass::class.java] as StencilState).drawEnabled)
        // The line grid (the host's SELECTION_GRID): an odd count is made even, its middle lines are the green axes.
        val lineNode = FloorGrid(null, 10f, 5, FloorGrid.WHITE).getComponent(SceneNode.RENDER) as SceneNode
        // The node is detached so this grid, built for the test, is not drawn with the scene.
        scene.pipeline.detach(lineNode)
        val lines = lineNode.renderable as LineMesh
        assertEquals(14, lines.lines.size)
        assertEquals(listOf(FloorGrid.GREEN, FloorGrid.GREEN), lines.colors.toList().takeLast(2))
        assertEquals(-5f, lines.lines[0].start.z)
        // The host's selection colour and scale reach the selection groups.
        assertEquals("00b0ffff", SelectionGroup.SELECTION_GROUP_1.color.toString())
        assertEquals(1.05f, SelectionGroup.SELECTION_GROUP_1.scale, 1e-4f)
    }

    /** The app's selection is the scene's and the editor's; the dimensions button shows its dimensions, which follow the next furniture selected. */
    @Test
    fun theAppsSelectionReachesTheSceneAndTheDimensionsButtonShowsItsDimensions() {
        val screen = openConfiguratorScreen().get()
        val sofa = AppController.instance().project().allConfigurations().single()
        fun objectOf(configuration: Configuration) = scene.objects.entries.single { it.key.configurationId == configuration.instanceId() }.value
        // Opening the screen selects the sofa in both the scene and the editor's selection
        // manager.
        assertEquals(listOf(objectOf(sofa)), scene.selected)
        assertEquals(listOf(SceneBridge.editor.state.findFurniture(sofa.instanceId())), SceneBridge.editor.selectionManager.selected)

        // POII turns dimensions on, and the overlay measures the selected sofa.
        screen.onButtonInput(ButtonInput.POII)
        shadowOf(getMainLooper()).idle()
        assertTrue(scene.dimensions)
        assertEquals(objectOf(sofa), scene.overlay!!.measuredObject)

        // Once the add has finished and the controller is IDLE, the armchair is the selection and
        // the overlay has moved to it, showing its 120 cm width.
        val armchair = Presenters.configurator().session().add(DataCache.instance.getFurnitures().byIds(listOf(3L)).blockingFirst(), true)
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        assertEquals(listOf(objectOf(armchair)), scene.selected)
        assertEquals(objectOf(armchair), scene.overlay!!.measuredObject)
        assertEquals("120.0 cm", text((scene.overlay!!.measureLabel as DimensionLabels).xLabel))
        screen.onButtonInput(ButtonInput.POII)
        shadowOf(getMainLooper()).idle()
        assertFalse(scene.dimensions)
    }

    /** Recenter (the general menu's RESET) puts the viewer's camera back at its start pose and draws a frame. */
    @Test
    fun recenterPutsTheCameraBackAtItsStartPose() {
        val screen = openConfiguratorScreen().get()
        val camera = scene.view.camera
        // cpy keeps the start view matrix apart from the camera's, which the next steps change.
        val start = camera.view.cpy()
        camera.rotate(Vector3.Y, 40f)
        camera.translate(500f, 0f, 0f)
        // update recomputes the view matrix from the rotated and moved camera, so it now differs
        // from start.
        camera.update()
        // The render request count before RESET, so a new frame shows as an increase.
        val frames = SceneBridge.renderRequests
        screen.onButtonInput(ButtonInput.RESET)
        // Each view matrix value must come back within 1e-3 of the saved one.
        assertArrayEquals(start.values, camera.view.values, 1e-3f)
        assertTrue(SceneBridge.renderRequests > frames)
    }
}
