// Stand-in for the 3D engine's dashed line (the renderer is not rebuilt): its ends, dash, gap and colour.
package engine.scene.mesh.lines.dashed;

import com.badlogic.gdx.math.Vector3;

import app.engine.graphics.core.util.math.color.Color2;

public class DashedLine {
    public final Vector3 start;
    public final Vector3 end;
    public final float dash;
    public final float gap;
    public final Color2 color;

    public DashedLine(float x1, float y1, float z1, float x2, float y2, float z2, float dash, float gap, Color2 color) {
        start = new Vector3(x1, y1, z1);
        end = new Vector3(x2, y2, z2);
        this.dash = dash;
        this.gap = gap;
        this.color = color;
    }
}
