// Stand-in for the 3D engine's line segment (the renderer is not rebuilt): two points.
package app.scene;

import com.badlogic.gdx.math.Vector3;

public class Segment {
    public final Vector3 start;
    public final Vector3 end;

    public Segment(Vector3 start, Vector3 end) {
        this.start = start;
        this.end = end;
    }
}
