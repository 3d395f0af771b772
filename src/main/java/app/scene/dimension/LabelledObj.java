/*
 * Common base for dimension label sets: subclasses fill in texts, sizes and placement, while this
 * class reports empty bounds for every bounding query.
 */
package app.scene.dimension;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.geometry.Hull;
import app.geometry.OrientedBox;
import app.scene.outline.DimensionObj;

public abstract class LabelledObj extends ComposedObj {
	/**
	 * Holds the last size passed to setLabelSize; subclasses store it here.
	 */
	public float labelSize;
 
	public LabelledObj(final BasicObj parentObj) {
		super(parentObj);
	}
 
	public abstract void setLabelTexts(final String positionX, final String positionY, final String positionZ, final String posY);
	public abstract void setLabelSize(final float size);
	public abstract void updateLabels(final PerspectiveCamera camera, final DimensionObj dimensionObj);
 
	/**
	 * Every bounds method returns a new empty box or hull, so labels add nothing to bounds
	 * computed from them.
	 */
	@Override
	public OrientedBox getObjectBoundingBox() {
		return new OrientedBox();
	}
 
	@Override
	public Hull getObjectHull() {
		return new Hull();
	}
 
	@Override
	public OrientedBox getWorldBoundingBox(final Matrix4 worldtransform, final Vector3 cam) {
		return new OrientedBox();
	}
 
	@Override
	public Hull getWorldHull() {
		return new Hull();
	}
}
