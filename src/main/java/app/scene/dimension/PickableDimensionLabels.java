/*
 * Pickable variant of the dimension labels: three labels centered on the projected midpoints of a
 * box's edges, each switching to a hover style when a camera ray through its screen position hits
 * the box. updateLabels gets segments 0 to 2 from the DimensionObj and calls placeLabel with the
 * matching index. Size is applied to the two styles rather than to the labels.
 */
package app.scene.dimension;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.geometry.OrientedBox;
import app.scene.Segment;
import app.scene.grid.Text2D;
import app.scene.outline.DimensionObj;
import app.core.engine.base.text.font.Font;
import app.engine.collections.RenderList;
import engine.scene.text.TextComponents;
import engine.scene.text.components.TextComponent;
import engine.text.style.TextStyle;

public final class PickableDimensionLabels extends LabelledObj {
	public final TextStyle defaultSource;
	public final TextStyle hoverSource;
	public final Text2D[] labels;

	static {
		new Vector3();
	}
 
	public PickableDimensionLabels(final BasicObj parent, final TextStyle defaultFont, final TextStyle hoverFont) {
		super(parent);
		// Separate Font instances are built from the given fonts' definitions, so setLabelSize
		// scales these instances and not the caller's styles.
		defaultSource = new Font(((Font)defaultFont).definition);
		hoverSource = new Font(((Font)hoverFont).definition);
		// Indices 0, 1 and 2 hold the x, y and z labels, matching the segment order in
		// updateLabels.
		labels = new Text2D[3];
 
		for (int i=0; i<labels.length;i++) {
			labels[i] = new Text2D(this, "", defaultSource);
		}
	}
 
	@Override
	public void setLabelTexts(final String positionX, final String positionY, final String positionZ, final String posY) {
		labels[0].setText(positionX + posY);
		labels[1].setText(positionY + posY);
		labels[2].setText(positionZ + posY);
	}
 
	@Override
	public void setLabelSize(final float size) {
		this.labelSize = size;
		((Font)defaultSource).setScale(size);
		((Font)hoverSource).setScale(size);
	}
 
	@Override
	public void updateLabels(final PerspectiveCamera camera, final DimensionObj dimensionObj) {
		final RenderList<Segment> renderables = dimensionObj.getRenderables(camera);
		placeLabel(camera, renderables.get(0), dimensionObj.getBox(), 0);
		placeLabel(camera, renderables.get(1), dimensionObj.getBox(), 1);
		placeLabel(camera, renderables.get(2), dimensionObj.getBox(), 2);
	}
 
	public final void placeLabel(final PerspectiveCamera camera, final Segment render, final OrientedBox dimensionBox, final int labelIndex) {
		if (render == null) {
			labels[labelIndex].hide();
		} else {
			final Matrix4 transformation = getMatrix();
			// The segment endpoints are transformed in place.
			render.start.mul(transformation);
			render.end.mul(transformation);
 
			final Vector3 center = render.start.cpy().add(render.end);
			center.scl(.5F);
			camera.project(center, 0F, 0F, camera.viewportWidth, camera.viewportHeight);
			final Rectangle bounds = labels[labelIndex].getBounds();
			// The position is offset by half the measured size around the midpoint: for a 60 by 20
			// label at (200, 100) it is set to (170, 110).
			labels[labelIndex].setTextPosition(center.x - bounds.width * .5F,
					center.y + bounds.height * .5F);
 
			labels[labelIndex].show();
			// labels under the cursor ray that hit the box use the hover style
			final Ray ray = camera.getPickRay(center.x, camera.viewportHeight - center.y);
			final OrientedBox box = dimensionBox;
			final Vector3 n = new Vector3();
			final boolean inter = box.intersects(ray, n);
 
			// Only the first layout's style is swapped, so the choice is made again on every
			// update.
			if (inter) {
				((TextComponent) labels[labelIndex].getComponent(TextComponents.TEXT))
				.getLayout(0).style = hoverSource;
			} else {
				((TextComponent) labels[labelIndex].getComponent(TextComponents.TEXT))
				.getLayout(0).style = defaultSource;
			}
		}
	}
}
