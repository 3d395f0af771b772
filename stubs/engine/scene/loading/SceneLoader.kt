// Stand-in for the 3D engine's model loader (see engine.scene.SceneBridge): it checks that each
// model file is there, hands the models to the stand-in scene and calls back as a loaded scene
// would. It parses and draws nothing.
package engine.scene.loading

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import engine.parametric.ParametricModel
import engine.scene.SceneBridge
import java.io.File
import java.io.FileNotFoundException

object SceneLoader {

    /**
     * Loads [models] into the scene, then calls [callback]. A missing model file throws; an empty
     * one goes to [errorCallback] and loads nothing.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun loadModels(models: List<Model3D<File>>, replace: Boolean, callback: Model3D.Callback?, errorCallback: SceneBridge.ErrorCallback) {
        models.forEach { if (!it.path.exists()) throw FileNotFoundException(it.path.path) }
        models.firstOrNull { it.path.length() == 0L }?.let {
            errorCallback.onError(IllegalArgumentException("Empty model ${it.path}"))
            return
        }
        if (replace) models.forEach { m -> SceneBridge.parts.removeAll { it.configurationId == m.sceneId } }
        models.forEach(SceneBridge::add)
        callback?.onLoaded()
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun loadParametrics(models: List<ParametricModel<File>>, callback: Model3D.Callback?, errorCallback: SceneBridge.ErrorCallback) =
        loadModels(models, false, callback, errorCallback)
}
