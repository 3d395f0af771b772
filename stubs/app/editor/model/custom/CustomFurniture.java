// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): a furniture that the user may customise.
package app.editor.model.custom;

import app.editor.model.Furniture;
import app.scene.model.Model3DSettings;

public class CustomFurniture extends Furniture {
    public CustomFurniture(Furniture parent, String name, boolean hidden, long sceneId, Model3DSettings settings) {
        super(parent, name, hidden, sceneId, settings);
    }
}
