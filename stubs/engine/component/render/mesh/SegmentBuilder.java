// Stand-in for the 3D engine's line-segment mesh builder (the renderer is not rebuilt): keeps the
// segments (6 coordinates, width, colour) that an outline draws.
package engine.component.render.mesh;

import com.badlogic.gdx.utils.FloatArray;

import app.engine.collections.RenderList;
import app.engine.graphics.core.util.math.color.Color2;

public class SegmentBuilder {
    /** x1, y1, z1, x2, y2, z2, width of each segment. */
    public final FloatArray segments = new FloatArray();
    public final RenderList<Color2> colors = new RenderList<>();
    public float lineWidth = 1f;

    public void addSegment(float x1, float y1, float z1, float x2, float y2, float z2, float width, Color2 color) {
        segments.addAll(x1, y1, z1, x2, y2, z2, width);
        colors.add(color);
    }

    public void addSimpleSegment(float x1, float y1, float z1, float x2, float y2, float z2, Color2 color) {
        addSegment(x1, y1, z1, x2, y2, z2, lineWidth, color);
    }
}
