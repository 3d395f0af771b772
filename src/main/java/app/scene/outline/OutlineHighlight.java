/*
 * Draws a box outline as dashed lines and supplies the box and its edge segments to the dimension
 * labels.
 */
package app.scene.outline;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.physics.PhysicMode;
import app.core.Scenes;
import app.geometry.OrientedBox;
import app.scene.Segment;
import app.engine.collections.RenderList;
import app.engine.graphics.core.util.math.color.Color2;
import engine.math.Transform;
import engine.scene.mesh.lines.dashed.DashedLine;
import engine.scene.mesh.lines.dashed.LineGroup;

public final class OutlineHighlight extends DimensionObj {
	public final RenderList<Segment> renderables;
	public final Color2 lineColor;
 
	public OutlineHighlight(final BasicObj parent, final Color2 color) {
		super(parent);
		// Reused on every getRenderables call, sized for three segments.
		renderables = new RenderList<>(3);
		lineColor = new Color2();
		lineColor.set(color);
		setPhysicalSupport(false);
		setPhysicMode(PhysicMode.NO_PHYSIC);
		setSelectable(false);
	}
 
	@Override
	public OrientedBox getBox() {
		return boundingBox;
	}
 
	@Override
	public RenderList<Segment> getRenderables(final PerspectiveCamera cam) {
		// The same list is refilled on each call, so earlier results are overwritten;
		// DimensionLabels reads indices 0 to 2.
		boundingBox.collectEdges(renderables, cam);
		return renderables;
	}
 
	@Override
	public void updateLines(final PerspectiveCamera _camera, final OrientedBox _newBox, final Transform _settings) {
		boundingBox.set(_newBox);
		final LineGroup lines = new LineGroup(3F);
		// clearAll runs before the new group is attached under a new DimensionSimpleObj child.
		clearAll();
		for (final Segment r : _newBox.edges) {
			// Null edges are skipped; each other edge becomes a dashed line with parameters 10 and
			// 30 in lineColor.
			if (r != null) {
				lines.lines.add(
					new DashedLine(r.start.x, r.start.y, r.start.z, r.end.x, r.end.y, r.end.z, 10F, 30F, lineColor)
				);
			}
		}
		Scenes.attach(new DimensionSimpleObj(this), lines);
	}
}
