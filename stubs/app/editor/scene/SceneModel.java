// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the loaded scene's model, its pose and transform; the scale of
// every scene model.
package app.editor.scene;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class SceneModel {
    public static float globalScale = 1f;

    public Pose pose;
    public final Matrix4 transform = new Matrix4();

    /** Where the scene stands: a position and a turn (degrees) about the up axis. */
    public static class Pose {
        public final Vector3 position = new Vector3();
        public float rotation;

        public Pose(Vector3 position, float rotation) {
            this.position.set(position);
            this.rotation = rotation;
        }
    }

    public void applyPose(Pose pose) {
        this.pose = pose;
        transform.setToTranslation(pose.position).rotate(Vector3.Y, pose.rotation);
    }
}
