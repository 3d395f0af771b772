// Stand-in for the 3D engine's angle helper (the renderer is not rebuilt).
package app.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public final class AngleUtils {
    /** The angle of [direction] around the vertical axis, in degrees from +x towards +z, in [0, 360). */
    public static float getAngle(Vector3 direction) {
        float angle = MathUtils.atan2(direction.z, direction.x) * MathUtils.radiansToDegrees;
        return angle < 0 ? angle + 360 : angle;
    }
}
