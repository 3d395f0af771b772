// Stand-in for the 3D viewer's furniture object (the renderer is not rebuilt): a model of the
// scene, placed at its position, whose box is the model file's bounds (its corners go to the
// model, and so to its display settings). It has no physical dimensions of its own (NaN).
package app.core.client.viewer.scene.objects;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.scene.model.Model3DSettings;

public class MeasurableObj extends ComposedObj {
    public final Model3D<?> model;
    public final Model3DSettings settings;

    public MeasurableObj(BasicObj parent, Model3D<?> model, BoundingBox bounds) {
        super(parent);
        this.model = model;
        model.minCorner.set(bounds.min);
        model.maxCorner.set(bounds.max);
        settings = new Model3DSettings(model);
        transform.setToTranslation(model.getPosition());
        boundingBox.update(bounds.getCenter(new Vector3()), new Quaternion(), new Matrix4(), transform, bounds.getDimensions(new Vector3()), Vector3.Zero);
    }

    public boolean isFlippable() {
        return true;
    }

    public Vector3 getPhysicalDimensions() {
        return new Vector3(Float.NaN, Float.NaN, Float.NaN);
    }
}
