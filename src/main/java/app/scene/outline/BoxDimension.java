/*
 * Draws the outline of an oriented box by turning each non-null edge of the box given to
 * updateLines into a line segment and attaching the built lines to a new child object with no
 * physics that cannot be selected. updateLines first sets the inherited boundingBox from that box;
 * getBox returns it, and getRenderables reads its edges, so call updateLines before either.
 */
package app.scene.outline;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.geometry.OrientedBox;
import app.physics.PhysicMode;
import app.scene.Segment;
import engine.component.render.mesh.SegmentBuilder;
import app.engine.graphics.core.util.math.color.Color2;
import engine.math.Transform;
import app.engine.collections.RenderList;
import app.core.Scenes;

/**
 * This class is a box of lines. It adds lines along the edges of the
 * given bounding box.
 *
 */
public final class BoxDimension extends DimensionObj {
  public final float lineWidth;
  public final RenderList<Segment> renderables = new RenderList<>(3);
  public final Color2 color = new Color2();

  public BoxDimension(
      final BasicObj model,
      final float lineWidth,
      final Color2 color
  ) {
    super(model);

    this.color.set(color);
    this.lineWidth = lineWidth;

    setName("LineBox");
    setPhysicMode(PhysicMode.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
  }

  @Override
  public OrientedBox getBox() {
    return boundingBox;
  }

  @Override
  public RenderList<Segment> getRenderables(final PerspectiveCamera camera) {
    // Fills renderables from the stored box's edges for this camera on each call, so the result
    // follows the box last given to updateLines.
    boundingBox.collectEdges(renderables, camera);
    return renderables;
  }

  @Override
  public void updateLines(final PerspectiveCamera camera, final OrientedBox objectBoxSize, final Transform holder) {
    boundingBox.set(objectBoxSize);
    final SegmentBuilder lines = new SegmentBuilder();
    final DimensionSimpleObj boxDimension = new DimensionSimpleObj(this);

    clearAll();
    // Null entries in the edge array are skipped, so a box with fewer edges still yields a valid
    // builder.
    for (final Segment segment : objectBoxSize.edges) {
      if (segment != null) {
        lines.addSegment(
            segment.start.x, segment.start.y, segment.start.z,
            segment.end.x, segment.end.y, segment.end.z,
            lineWidth,
            color
        );
      }
    }

    // Line width
    lines.lineWidth = 3f;

    Scenes.attach(boxDimension, lines);
  }
}
