// Stand-in for the 3D engine's scene (libGDX GL drawing, scene graph, render passes), which is not
// rebuilt here: it keeps what the app gives it (the loaded parts with their ids and transforms,
// the selection, the mode, the shades' opacity), runs queued scene work at once and calls back as a loaded scene
// would. It draws nothing. As the engine does, it runs the editor's commands (app.editor.commands)
// on its editor: a load, removal, selection, mode switch or clearing of the scene runs on [editor] too.
package engine.scene

import app.core.client.viewer.scene.ViewerScene
import app.editor.commands.CmdApplyFreezeCapture
import app.editor.commands.CmdEditorClear
import app.editor.commands.CmdSetSelectedItem
import app.editor.commands.CmdSwitchMode
import app.editor.commands.CmdSetWhitePageSize
import app.editor.commands.CmdUnload
import app.editor.commands.CmdWhitePageLoad
import app.editor.commands.CmdUpEditorGetResult
import app.editor.data.Capture
import app.editor.logic.context.EditorContext
import app.editor.logic.mode.ModeController
import app.editor.render.FrameOutput
import app.editor.ui.selection.Selection
import app.engine.camera.UpResults
import com.badlogic.gdx.math.Matrix4
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

object SceneBridge {

    /** A model in the scene: the part [partId] on the instance [parentId] of configuration [configurationId], at [anchor]. */
    class ScenePart(val model: Model3D<File>) {
        val configurationId get() = model.sceneId
        val parentId get() = model.parentInstanceID
        val anchor get() = model.anchorId
        val partId get() = model.partId
        val transform: Matrix4 = Matrix4().setToTranslation(model.position)
    }

    /** The engine's editor, which holds what the scene holds (its furniture, keyed by configuration id) and the mode. */
    val editor = EditorContext()

    /** The parts that the scene holds, in the order they were loaded. */
    val parts: MutableList<ScenePart> = java.util.Collections.synchronizedList(ArrayList())

    /** The configuration instance ids that are selected in the scene. */
    val selection: MutableSet<Long> = LinkedHashSet()

    /** The app's selection: the configurations [ids] become the scene's selection, the editor selects their furniture (CmdSetSelectedItem), and the scene draws again. */
    @JvmStatic
    fun select(ids: Collection<Long>) {
        selection.clear()
        selection.addAll(ids)
        editor.run(CmdSetSelectedItem(editor).also { it.selection = Selection(*ids.mapNotNull(editor.state::findFurniture).toTypedArray()) })
        requestRender()
    }

    /** Whether the shades are drawn see-through (the part chooser's opacity switch); the stand-in draws nothing, so only keeps it. */
    @Volatile
    var shadeOpacity = false

    /** A mode on a captured picture freezes the camera's frame (CmdApplyFreezeCapture); the stand-in has no camera, so its pose is the default. */
    var mode: Mode3d = Mode3d.VIEWER
        set(value) {
            field = value
            editor.run(CmdSwitchMode(editor).apply { targetMode = ModeController.Mode.valueOf(value.name); scene = editor.editorSession.scene })
            if (editor.modeController.currentMode.hasBackgroundCapture()) freezeFrame()
        }

    /** Freezes the frame at the default pose (CmdApplyFreezeCapture): the capture that the verticality editor starts from, back at its RESET. */
    @JvmStatic
    fun freezeFrame() = editor.run(CmdApplyFreezeCapture(editor).apply { capture = Capture() })

    /** The verticality's results, as the editor gives them out; the configurator's session listens. */
    val upResults: io.reactivex.rxjava3.subjects.PublishSubject<UpResults> = io.reactivex.rxjava3.subjects.PublishSubject.create()

    init {
        editor.renderPipeline.frameOutput.callback = FrameOutput.Callback { upResults.onNext(UpResults(it.position, it.direction, it.up)) }
    }

    /** The user validates the verticality: the editor gives out its capture's camera (CmdUpEditorGetResult). */
    @JvmStatic
    fun validateVerticality() = editor.run(CmdUpEditorGetResult(editor))

    /** The user recenters the view: the viewer's camera goes back to its start pose, and the scene draws again. */
    @JvmStatic
    fun recenter() {
        ViewerScene.get().recenter()
        requestRender()
    }

    /** The white page: [photo] becomes the page's picture (CmdWhitePageLoad, the page named after the file), at the picture's size (CmdSetWhitePageSize). */
    @JvmStatic
    fun loadWhitePage(photo: File) {
        com.badlogic.gdx.utils.GdxNativesLoader.load()
        val picture = com.badlogic.gdx.graphics.Pixmap(com.badlogic.gdx.files.FileHandle(photo))
        editor.run(CmdSetWhitePageSize(editor).apply { pageSize = com.badlogic.gdx.math.Vector2(picture.width.toFloat(), picture.height.toFloat()) })
        editor.run(CmdWhitePageLoad(editor).apply { pixmap = picture; pageName = photo.name })
    }

    /**
     * The engine's mask editor's drawings over the captured picture: the one it opened on (the mask
     * that the editor holds, blank when none), then one per clearing. The user's strokes are the
     * renderer's: the stand-in draws none. [maskDrawing] is the one at [maskStep].
     */
    private var maskDrawings = listOf<com.badlogic.gdx.graphics.Pixmap>()
    private var maskStep = 0
    val maskDrawing get() = maskDrawings.getOrNull(maskStep)

    @JvmStatic
    fun enterMaskEditor() {
        com.badlogic.gdx.utils.GdxNativesLoader.load()
        maskDrawings = listOf(editor.mask ?: com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888))
        maskStep = 0
    }

    /** DRAWING_CLEAR: a blank drawing of the same size follows the current one (the undone ones go). */
    @JvmStatic
    fun clearMask() {
        val drawing = maskDrawing ?: return
        maskDrawings = maskDrawings.take(maskStep + 1) + com.badlogic.gdx.graphics.Pixmap(drawing.width, drawing.height, drawing.format)
        maskStep++
    }

    /** DRAWING_UNDO (-1) and DRAWING_REDO (1): the drawing before or after the current one, if any. */
    @JvmStatic
    fun stepMask(by: Int) {
        if (maskStep + by in maskDrawings.indices) maskStep += by
    }

    /** The user validates the mask editor's drawing: it is given out (null when the editor is not open) and the editor closes. */
    @JvmStatic
    fun validateMask() = maskDrawing.also { maskDrawings = listOf() }

    /** False while no 3D view is up (the scene then takes no parts). */
    @Volatile
    var available = false

    /** How many times the app asked the scene to draw again; each time the viewer scene draws a frame. */
    var renderRequests = 0
        private set

    @JvmStatic
    fun isAvailable(): Boolean = available

    /** The POIs tapped in the scene, as the engine reports them; the configurator's session listens. */
    val poiClicks: io.reactivex.rxjava3.subjects.PublishSubject<PoiClickData> = io.reactivex.rxjava3.subjects.PublishSubject.create()

    /** A tap on a POI of the scene (the stand-in's input, or a test): reports it to those who listen. */
    @JvmStatic
    fun tapPoi(tap: PoiClickData) = poiClicks.onNext(tap)

    /** The configuration points tapped in the scene, reported as [poiClicks] are. */
    val configPointClicks: io.reactivex.rxjava3.subjects.PublishSubject<ConfigPointData> = io.reactivex.rxjava3.subjects.PublishSubject.create()

    @JvmStatic
    fun tapConfigPoint(tap: ConfigPointData) = configPointClicks.onNext(tap)

    /** Runs scene work; the stand-in has no GL thread, so it runs at once. */
    @JvmStatic
    fun post(action: Runnable) = action.run()

    @JvmStatic
    fun requestRender() {
        renderRequests++
        ViewerScene.get().frame()
    }

    fun add(model: Model3D<File>) {
        parts.add(ScenePart(model))
    }

    /**
     * Removes the part at [target3D] on [parentId] of [configurationId] (and, when [recursive],
     * everything else on that parent), then calls [done]; with no such part, calls [error].
     */
    @JvmStatic
    fun removePart(target3D: String, configurationId: Long, parentId: Long, recursive: Boolean, done: Callback, error: ErrorCallback) {
        val removed = synchronized(parts) {
            parts.filter { it.configurationId == configurationId && it.parentId == parentId && (recursive || it.anchor == target3D) }.also { parts.removeAll(it) }
        }
        if (removed.isNotEmpty()) {
            // The body (root anchor) or everything on the parent unloads the furniture; another part, the
            // accessory at its anchor, whose id the engine takes as a number.
            editor.run(CmdUnload(editor).apply {
                furnitureId = configurationId
                if (!recursive && target3D != BasePart.Anchor.ROOT) {
                    furnitureId = parentId
                    accessoryName = removed[0].model.modelName
                    anchorId = target3D.toLong()
                }
            })
            if (parts.none { it.configurationId == configurationId }) selection.remove(configurationId)
            done.onDone()
        } else {
            error.onError(IllegalArgumentException("No part at $target3D of $configurationId/$parentId in the scene"))
        }
    }

    /** Empties the scene, as a closed 3D view leaves it. */
    fun clear() {
        editor.run(CmdEditorClear(editor))
        parts.clear()
        selection.clear()
        shadeOpacity = false
        mode = Mode3d.VIEWER
    }

    fun interface Callback {
        fun onDone()
    }

    fun interface ErrorCallback {
        fun onError(error: Exception)
    }

    /** The scene's 3D mode, as the AR callbacks name it. */
    val mode3d: Mode3d get() = mode

    /** The AR session's states that the 3D view heard last: the engine draws its AR guides from them. */
    var trackingState: app.ar.ArStatesInterface.OrientationState? = null
    var isMotionTrackingOk: app.ar.ArStatesInterface.MotionTrackingState? = null
    var distance: Float? = null

    /** The engine's AR guides, drawn again when a state changes; the stand-in draws nothing. */
    val supportRenderer = SupportRenderer

    object SupportRenderer {
        fun updateOrientation() = Unit
        fun updateMotionTracking() = Unit
    }
}
