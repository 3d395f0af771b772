// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): makes the accessories that the user may customise.
package app.editor.model.custom;

import app.editor.model.Accessory;
import app.editor.model.Furniture;

public final class AccessoryFactory {
    private AccessoryFactory() {
    }

    public static Accessory create(Furniture parent, String name, String anchorId, boolean hidden, long sceneId) {
        final Accessory accessory = new Accessory(parent, name, anchorId, hidden, sceneId);
        accessory.customizable = true;
        return accessory;
    }
}
