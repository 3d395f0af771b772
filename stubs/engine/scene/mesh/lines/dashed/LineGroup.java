// Stand-in for the 3D engine's group of dashed lines (the renderer is not rebuilt).
package engine.scene.mesh.lines.dashed;

import app.engine.collections.RenderList;

public class LineGroup {
    public final float lineWidth;
    public final RenderList<DashedLine> lines = new RenderList<>();

    public LineGroup(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
