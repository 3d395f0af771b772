// Stand-in for the 3D engine's model loader (see engine.scene.SceneBridge): it checks that each
// model file is there, hands the models to the stand-in scene and calls back as a loaded scene
// would, after running the editor's load command for each model (see SceneBridge.editor). It parses and
// draws nothing.
package engine.scene.loading

import app.editor.commands.CmdLoadJson
import app.editor.commands.CmdLoadParam
import com.talrerel.osmose.core.model.objects.server.BasePart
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
        val editor = SceneBridge.editor
        models.forEach {
            editor.run(if (it is ParametricModel<File>) CmdLoadParam(editor).apply { this.models.add(it) }
            else CmdLoadJson(editor).apply { this.models.add(forEditor(it)); autoRemove = replace })
        }
        models.forEach(SceneBridge::add)
        callback?.onLoaded()
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun loadParametrics(models: List<ParametricModel<File>>, callback: Model3D.Callback?, errorCallback: SceneBridge.ErrorCallback) =
        loadModels(models, false, callback, errorCallback)

    /** [model] as the engine hands it to the editor: by its path, and a furniture (no parent instance) at the root anchor. */
    private fun forEditor(model: Model3D<File>) = with(model) {
        Model3D(path.path, modelName, anchorId, sceneId, if (anchorId == BasePart.Anchor.ROOT) 0 else parentInstanceID, partId)
    }.apply {
        position.set(model.position); minCorner = model.minCorner; maxCorner = model.maxCorner; defaultPosition = model.defaultPosition
        dimensionUnit = model.dimensionUnit; showAxes = model.showAxes; showMarkers = model.showMarkers; markerCenter = model.markerCenter
        xAxisPosition = model.xAxisPosition; yAxisPosition = model.yAxisPosition; zAxisPosition = model.zAxisPosition; topDown = model.topDown
        displayConfiguration = model.displayConfiguration; centered = model.centered; hidden = model.hidden; customizable = model.customizable
        source = model.source; paramsData = model.paramsData; extraData = model.extraData
    }
}
