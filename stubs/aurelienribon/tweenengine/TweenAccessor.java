// Stand-in for the Universal Tween Engine (aurelienribon.tweenengine, not served here): how a tween
// reads and writes the animated values of its target.
package aurelienribon.tweenengine;

public interface TweenAccessor<T> {
    /** Puts the values of [tweenType] into [returnValues]; returns how many. */
    int getValues(T target, int tweenType, float[] returnValues);

    void setValues(T target, int tweenType, float[] newValues);
}
