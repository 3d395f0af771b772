// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): a parametric cupboard, built from its config.
package app.editor.model.cupboard;

import app.editor.model.Furniture;
import app.scene.model.Model3DSettings;

public class Cupboard extends Furniture {
    public final CupboardConfig cupboardConfig;

    public Cupboard(Furniture parent, CupboardConfig cupboardConfig, boolean hidden, long sceneId, Model3DSettings settings) {
        super(parent, cupboardConfig.name, hidden, sceneId, settings);
        this.cupboardConfig = cupboardConfig;
    }
}
