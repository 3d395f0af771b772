// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the verticality guides drawn over a photo (their two ends) and
// the line mesh that shows them.
package app.editor.settings.camera.control.capture;

import app.engine.graphics.core.util.math.color.Color2;

public class GuideState {
    public final Color2 startGuide = new Color2();
    public final Color2 endGuide = new Color2();
    public Mode mode = Mode.VISIBLE;
    public final Mesh mesh = new Mesh();

    public enum Mode { VISIBLE, HIDDEN }

    /** The guide lines as drawn: the ends that the last rebuild took. */
    public class Mesh {
        public final Color2 start = new Color2();
        public final Color2 end = new Color2();
        public boolean valid;

        public void invalidate() {
            valid = false;
        }

        public void rebuild() {
            start.set(startGuide);
            end.set(endGuide);
            valid = true;
        }
    }
}
