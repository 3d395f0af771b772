// Stand-in for the 3D engine's 3D vector (the renderer is not rebuilt): a libGDX Vector3.
package engine.math.values.spatial;

import com.badlogic.gdx.math.Vector3;

public class Vec3 extends Vector3 {
    public static final Vec3 UP = new Vec3(0f, 1f, 0f);
    public static final Vec3 FORWARD = new Vec3(0f, 0f, -1f);

    public Vec3(float all) {
        super(all, all, all);
    }

    public Vec3(float x, float y, float z) {
        super(x, y, z);
    }

    public Vec3(Vector3 vector) {
        super(vector);
    }

    public Vec3 setFrom(Vector3 vector) {
        set(vector);
        return this;
    }
}
