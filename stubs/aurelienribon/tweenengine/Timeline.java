// Stand-in for the Universal Tween Engine (aurelienribon.tweenengine, not served here): a sequence
// of tweens run one after the other by a TweenManager.
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.List;

public class Timeline {
    private final List<Tween> tweens = new ArrayList<>();

    public static Timeline createSequence() {
        return new Timeline();
    }

    public Timeline push(Tween tween) {
        tweens.add(tween);
        return this;
    }

    public Timeline start(TweenManager manager) {
        manager.add(this);
        return this;
    }

    /** Advances the running tween by [delta] seconds, and the next ones by the time left; true once all are done. */
    boolean update(float delta) {
        while (!tweens.isEmpty()) {
            float left = tweens.get(0).update(delta);
            if (left < 0) {
                return false;
            }
            tweens.remove(0);
            delta = Math.max(0, left);
        }
        return true;
    }
}
