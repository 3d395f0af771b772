// Stand-in for the 3D viewer's vector helpers (the renderer is not rebuilt).
package app.core.client.viewer.scene.util;

import com.badlogic.gdx.math.Vector3;

public final class VectorMath {
    /** Whether [value] is above [reference] by more than [epsilon]. */
    public static boolean exceeds(float value, float reference, float epsilon) {
        return value - reference > epsilon;
    }

    /** Whether no coordinate is NaN. */
    public static boolean isDefined(Vector3 v) {
        return !Float.isNaN(v.x) && !Float.isNaN(v.y) && !Float.isNaN(v.z);
    }

    public static boolean isZero(Vector3 v) {
        return v.isZero();
    }
}
