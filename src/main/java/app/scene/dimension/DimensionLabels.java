/*
 * Places three screen-space text labels, one per dimension edge, next to a measured box.
 * updateLabels projects the box center, asks the DimensionObj for its edge segments, and passes
 * segments 0, 1 and 2 to placeLabel for the x, y and z labels. Each label is pushed outward from
 * the projected center. All three labels share one style, whose font is disposed on removal.
 */
package app.scene.dimension;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.geometry.Hull;
import app.scene.Segment;
import app.scene.grid.Text2D;
import app.scene.outline.DimensionObj;
import app.core.engine.base.text.font.Font;
import app.engine.collections.RenderList;
import app.engine.graphics.core.util.math.color.Color2;
import engine.text.style.TextStyle;

public final class DimensionLabels extends LabelledObj {
	public final Text2D xLabel;
	public final Text2D yLabel;
	public final Text2D zLabel;
	public final TextStyle labelSource;
 
	public DimensionLabels(final BasicObj parent, final TextStyle source, final Color2 color) {
		super(parent);
		labelSource = source;
		xLabel = new Text2D(this, "", source);
		xLabel.setScale(1F);
		xLabel.setColor(color);
		yLabel = new Text2D(this, "", source);
		yLabel.setScale(1F);
		yLabel.setColor(color);
		zLabel = new Text2D(this, "", source);
		zLabel.setScale(1F);
		zLabel.setColor(color);
	}
 
	@Override
	public void setLabelTexts(final String positionX, final String positionY, final String positionZ, final String posY) {
		xLabel.setText(positionX + posY);
		yLabel.setText(positionY + posY);
		zLabel.setText(positionZ + posY);
	}
 
	@Override
	public void setLabelSize(final float size) {
		this.labelSize = size;
		xLabel.setScale(size);
		yLabel.setScale(size);
		zLabel.setScale(size);
	}
 
	@Override
	public void updateLabels(final PerspectiveCamera camera, final DimensionObj dimensionObj) {
		final Hull hull = dimensionObj.getBox();
		// hull.center is copied because project overwrites the vector it receives; in libGDX the
		// one-argument overload projects onto the full screen size.
		final Vector3 model = new Vector3().set(hull.center);
		final Vector3 projectedCenter = camera.project(model);
		final Vector2 center = new Vector2(projectedCenter.x, projectedCenter.y);
		final RenderList<Segment> renderables = dimensionObj.getRenderables(camera);
		placeLabel(camera, center, renderables.get(0), xLabel);
		placeLabel(camera, center, renderables.get(1), yLabel);
		placeLabel(camera, center, renderables.get(2), zLabel);
	}
 
	@Override
	public void remove() {
		// The base removal runs first, then the font of the shared style is disposed; the cast
		// requires that style to be a Font.
		super.remove();
		((Font) labelSource).font.dispose();
	}
 
	public final void placeLabel(final PerspectiveCamera camera, final Vector2 boxCenter, final Segment render,
		final Text2D text) {
		if (render == null) {
			text.hide();
		} else {
			final Matrix4 transformation = getMatrix();
			// The segment's endpoints are transformed in place, so the DimensionObj's segment now
			// holds transformed coordinates.
			render.start.mul(transformation);
			render.end.mul(transformation);
 
			final Vector2 prev = new Vector2();
			final Vector2 segment = new Vector2();
			final Vector3 center = new Vector3();
			center.set(render.start.cpy().add(render.end).scl(.5F));
			camera.project(center, 0F, 0F, camera.viewportWidth, camera.viewportHeight);
			segment.set(center.x, center.y);
			final Rectangle bounds = text.getBounds();
			bounds.setPosition(segment.x, segment.y - bounds.height);
			// The direction from the box center to the edge midpoint, scaled to 40 pixels, gives
			// the outward offset.
			prev.set(segment).sub(boxCenter).nor();
			prev.setLength(40F);
			// Labels on the left side are shifted by their width so the text extends away from the
			// box: a direction of (-40, 0) with a 60-pixel label becomes (-100, 0).
			if (prev.dot(Vector2.X) < 0F) {
				prev.set(prev.x - bounds.width, prev.y);
			}
 
			segment.add(prev);
			text.setTextPosition(segment.x, segment.y);
 
			text.show();
		}
	}
}
