// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): how the scene is drawn.
package app.editor.scene;

public final class SceneDisplay {
    private SceneDisplay() {
    }

    public enum Mode { TEXTURED, WIREFRAME }
}
