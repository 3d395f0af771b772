// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): a parametric cupboard's dimensions, faces and parameters.
package app.editor.model.cupboard;

import app.editor.model.cupboard.parametric.instance.CupboardParams;

public class CupboardConfig {
    public final float width;
    public final float height;
    public final float depth;
    public final boolean frontFace;
    public final boolean backFace;
    public final String name;
    public final String extraData;
    public final CupboardParams params;
    public final String paramsData;

    public CupboardConfig(float width, float height, float depth, boolean frontFace, boolean backFace, String name,
                          String extraData, CupboardParams params, String paramsData) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.frontFace = frontFace;
        this.backFace = backFace;
        this.name = name;
        this.extraData = extraData;
        this.params = params;
        this.paramsData = paramsData;
    }
}
