// Stand-in for the 3D engine's parametric model (a cupboard built from its dimensions); see
// engine.scene.SceneBridge. It only carries what the stand-in scene keeps.
package engine.parametric

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

class ParametricModel<T>(path: T, modelName: String, anchorId: String, sceneId: Long, parentId: Long, partId: Long) :
    Model3D<T>(path, modelName, anchorId, sceneId, parentId, partId)
