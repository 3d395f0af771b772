// Stand-in for the Universal Tween Engine (aurelienribon.tweenengine, not served here): runs the
// timelines started on it, each update(delta) moving them on by delta seconds.
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.List;

public class TweenManager {
    private final List<Timeline> running = new ArrayList<>();

    void add(Timeline timeline) {
        running.add(timeline);
    }

    public void update(float delta) {
        running.removeIf(timeline -> timeline.update(delta));
    }
}
