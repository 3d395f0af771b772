// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the view of the scene: its display mode, whether it shows the
// scene's scale, and its information panel.
package app.editor.scene;

import app.editor.ui.InfoPanel;

public class SceneView {
    public SceneDisplay.Mode displayMode = SceneDisplay.Mode.TEXTURED;
    public boolean scaled;
    public final InfoPanel infoPanel = new InfoPanel();

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }
}
