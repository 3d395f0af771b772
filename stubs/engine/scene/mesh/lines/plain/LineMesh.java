// Stand-in for the 3D engine's line mesh (the renderer is not rebuilt): keeps its lines and colours.
package engine.scene.mesh.lines.plain;

import com.badlogic.gdx.math.Vector3;

import app.engine.collections.RenderList;
import app.engine.graphics.core.util.math.color.Color2;
import app.scene.Segment;

public class LineMesh {
    public final RenderList<Segment> lines = new RenderList<>();
    public final RenderList<Color2> colors = new RenderList<>();
    public float lineWidth = 1f;

    public void addLine(Vector3 start, Vector3 end, Color2 color) {
        lines.add(new Segment(start.cpy(), end.cpy()));
        colors.add(color);
    }
}
