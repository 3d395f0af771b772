// Stand-in for the 3D engine's scene (libGDX GL drawing, scene graph, render passes), which is not
// rebuilt here: it keeps what the app gives it (the loaded parts with their ids and transforms,
// the selection, the mode), runs queued scene work at once and calls back as a loaded scene
// would. It draws nothing. The app's editor commands (issue 17) will act on it.
package engine.scene

import com.badlogic.gdx.math.Matrix4
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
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

    /** The parts that the scene holds, in the order they were loaded. */
    val parts: MutableList<ScenePart> = java.util.Collections.synchronizedList(ArrayList())

    /** The configuration instance ids that are selected in the scene. */
    val selection: MutableSet<Long> = LinkedHashSet()

    var mode: Mode3d = Mode3d.VIEWER

    /** False while no 3D view is up (the scene then takes no parts). */
    @Volatile
    var available = false

    /** How many times the app asked the scene to draw again. */
    var renderRequests = 0
        private set

    @JvmStatic
    fun isAvailable(): Boolean = available

    /** Runs scene work; the stand-in has no GL thread, so it runs at once. */
    @JvmStatic
    fun post(action: Runnable) = action.run()

    @JvmStatic
    fun requestRender() {
        renderRequests++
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
            parts.removeAll { it.configurationId == configurationId && it.parentId == parentId && (recursive || it.anchor == target3D) }
        }
        if (removed) {
            if (parts.none { it.configurationId == configurationId }) selection.remove(configurationId)
            done.onDone()
        } else {
            error.onError(IllegalArgumentException("No part at $target3D of $configurationId/$parentId in the scene"))
        }
    }

    /** Empties the scene, as a closed 3D view leaves it. */
    fun clear() {
        parts.clear()
        selection.clear()
        mode = Mode3d.VIEWER
    }

    fun interface Callback {
        fun onDone()
    }

    fun interface ErrorCallback {
        fun onError(error: Exception)
    }
}
