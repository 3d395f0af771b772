// Stand-in for the 3D engine's transform (the renderer is not rebuilt): a 4x4 matrix's values,
// column-major as libGDX's Matrix4.val.
package engine.math;

public class Transform {
    public final float[] values = new float[16];

    public Transform(float[] values) {
        System.arraycopy(values, 0, this.values, 0, 16);
    }

    public Transform(Transform transform) {
        this(transform.values);
    }
}
