// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): a camera capture (the pose of the camera when the picture was taken).
package app.editor.data;

import com.badlogic.gdx.math.Vector3;

public class Capture {
    public final Vector3 position = new Vector3();
    public final Vector3 direction = new Vector3(0, 0, -1);
    public final Vector3 up = new Vector3(0, 1, 0);

    public Capture() {
    }

    public Capture(Capture other) {
        position.set(other.position);
        direction.set(other.direction);
        up.set(other.up);
    }
}
