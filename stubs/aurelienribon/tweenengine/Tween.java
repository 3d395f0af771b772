// Stand-in for the Universal Tween Engine (aurelienribon.tweenengine, not served here): a tween
// takes the values of its target, read through the accessor registered for the target's class,
// linearly to the target values over its duration, as update(delta) advances it.
package aurelienribon.tweenengine;

import java.util.HashMap;
import java.util.Map;

public class Tween {
    private static final Map<Class<?>, TweenAccessor<?>> accessors = new HashMap<>();

    private final Object target;
    private final int type;
    private final float duration;
    private final TweenAccessor<Object> accessor;
    private final float[] start = new float[4];
    private final float[] end = new float[4];
    private final float[] current = new float[4];
    private int count;
    private float time;
    private boolean begun;

    public static void registerAccessor(Class<?> someClass, TweenAccessor<?> accessor) {
        accessors.put(someClass, accessor);
    }

    @SuppressWarnings("unchecked")
    private Tween(Object target, int type, float duration) {
        this.target = target;
        this.type = type;
        this.duration = duration;
        // Only the target's exact class is looked up here; the Universal Tween Engine also tries
        // its superclasses.
        this.accessor = (TweenAccessor<Object>) accessors.get(target.getClass());
        if (accessor == null) {
            throw new IllegalArgumentException("No TweenAccessor was found for the target " + target.getClass());
        }
    }

    /** A tween of [target]'s values of [tweenType] to the values given by target(...), over [duration] seconds. */
    public static Tween to(Object target, int tweenType, float duration) {
        return new Tween(target, tweenType, duration);
    }

    public Tween target(float... values) {
        System.arraycopy(values, 0, end, 0, values.length);
        return this;
    }

    /** Advances by [delta] seconds; returns the time left over once finished, or -1 while running. */
    float update(float delta) {
        if (!begun) {
            count = accessor.getValues(target, type, start);
            begun = true;
        }
        float reached = time + delta;
        time = Math.min(duration, reached);
        float progress = duration <= 0 ? 1 : time / duration;
        for (int i = 0; i < count; i++) {
            // Linear here; the Universal Tween Engine eases with Quad.INOUT unless told otherwise.
            current[i] = start[i] + (end[i] - start[i]) * progress;
        }
        accessor.setValues(target, type, current);
        return reached >= duration ? reached - duration : -1;
    }
}
