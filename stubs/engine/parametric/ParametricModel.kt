// Stand-in for the 3D engine's parametric model (a cupboard built from its dimensions); see
// engine.scene.SceneBridge. It only carries what the stand-in scene keeps, and what the editor's
// CmdLoadParam builds the cupboard from.
package engine.parametric

import app.editor.model.cupboard.parametric.instance.CupboardParams
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

class ParametricModel<T>(path: T, modelName: String, anchorId: String, sceneId: Long, parentId: Long, partId: Long) :
    Model3D<T>(path, modelName, anchorId, sceneId, parentId, partId) {
    @JvmField var params = CupboardParams()
    @JvmField var cupboardWidth = 0f
    @JvmField var cupboardHeight = 0f
    @JvmField var cupboardDepth = 0f
    @JvmField var frontFace = false
    @JvmField var backFace = false
}
