// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): an instance (an element) of a parametric cupboard, with its own
// parameters.
package app.editor.model.cupboard.parametric.instance;

import app.editor.model.Accessory;
import app.editor.model.cupboard.Cupboard;

public class CupboardInstance extends Accessory {
    public final CupboardParams params;
    public final String extraData;
    public final String paramsData;

    public CupboardInstance(Cupboard parent, CupboardParams params, String extraData, String paramsData, String name,
                            String anchorId, boolean hidden, long sceneId) {
        super(parent, name, anchorId, hidden, sceneId);
        this.params = params;
        this.extraData = extraData;
        this.paramsData = paramsData;
    }
}
