// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the scene model, there once something is loaded.
package app.editor.scene;

import app.editor.logic.context.EditorContext;

public class SceneManager {
    public SceneModel sceneModel;

    /** A new scene model, in the editor's default pose when one is set. */
    public void load() {
        sceneModel = new SceneModel();
        if (EditorContext.defaultPose != null) {
            sceneModel.applyPose(EditorContext.defaultPose);
        }
    }
}
