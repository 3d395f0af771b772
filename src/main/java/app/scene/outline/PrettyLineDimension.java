package app.scene.outline;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.geometry.OrientedBox;
import app.physics.PhysicMode;
import app.render.shadow.ShadowQuad;
import app.scene.Segment;
import engine.component.render.mesh.SegmentBuilder;
import app.engine.graphics.core.util.math.color.Color2;
import engine.graphics.Colors;
import engine.math.Transform;
import app.engine.collections.RenderList;
import app.core.Scenes;

/**
 * PrettyLineDimension builds the dimension of an object by adding two lines for each axis.
 */
public final class PrettyLineDimension extends DimensionObj {
  public enum Orientation {
    FRONT_LEFT,
    FRONT_RIGHT,
    BACK_LEFT,
    BACK_RIGHT
  }

  /**
   * Shared scratch vectors across all instances. buildSegment is therefore not reentrant, and the
   * returned segment copies tmpEnd.
   */
  public static final Vector3 tmpStart = new Vector3();
  public static final Vector3 tmpEnd = new Vector3();

  public final RenderList<Segment> renderables = new RenderList<>(3);
  public final Color2 color = new Color2();

  /**
   * Mutable and read only by updateLines, so a change shows only after the next update.
   */
  public Orientation orientation;

  public PrettyLineDimension(final BasicObj model, final Color2 color) {
    super(model);

    orientation = Orientation.FRONT_RIGHT;

    this.color.set(color);

    setName("PrettyLineDimension");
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
    return renderables;
  }

  @Override
  public void updateLines(final PerspectiveCamera camera, final OrientedBox dimensionBox, final Transform transform) {
    clearAll();

    /* Update the bounding box by copying the given one */
    boundingBox.set(dimensionBox);

    /* Get the dimension in each axis */
    final Vector3 dimension = dimensionBox.getDimensions();

    /* Represents the beginning of the object */
    final Vector3 start = new Vector3().set(dimensionBox.center);
    // The start is moved to the ground plane at y = 0.
    start.y = 0;

    /* Get each axis of the bounding box */
    final Vector3 x = boundingBox.getAxisX();
    final Vector3 y = boundingBox.getAxisY();
    final Vector3 z = boundingBox.getAxisZ();

    /* Make the axes pointing to positive end */

    x.scl(x.dot(Vector3.X) < 0 ? -1 : 1);
    y.scl(y.dot(Vector3.Y) < 0 ? -1 : 1);
    z.scl(z.dot(Vector3.Z) < 0 ? -1 : 1);

    /* Half size of the bounding box */
    final Vector3 middle = boundingBox.getDimensions().scl(0.5f);

    /* Reference corner of the bounding box. */
    final Vector3 min = new Vector3().set(boundingBox.center);
    final SegmentBuilder segmentBuilder = new SegmentBuilder();

    // These flips make every line run from the corner into the box for the chosen orientation.
    // They must precede the corner computation, which uses the flipped axes.
    switch (orientation) {
      case FRONT_LEFT:
        z.scl(-1);
        break;
      case FRONT_RIGHT:
        z.scl(-1);
        x.scl(-1);
        break;
      case BACK_LEFT:
        break;
      case BACK_RIGHT:
        x.scl(-1);
        break;
    }

    // Reference corner, offset half a size against each flipped axis from the center. For
    // FRONT_RIGHT and a 400×200×600 box centered at the origin with aligned axes, this is
    // (200, -100, 300).
    min
        .sub(x.cpy().scl(middle.x))
        .sub(y.cpy().scl(middle.y))
        .sub(z.cpy().scl(middle.z));

    renderables.clear();
    // World-unit offset that pushes the reference lines out from the corner. The offset is added
    // along world x and z, not along the box axes.
    final float referenceLineHeight = 150f;


    // Add the renderables
    renderables.add(buildSegment(min.cpy().add(0, 0, referenceLineHeight), x, dimension.x, segmentBuilder));
    // The y line is offset on both x and z, so it stands clear of the other two lines.
    renderables.add(buildSegment(min.cpy().add(referenceLineHeight, 0, referenceLineHeight), y, dimension.y, segmentBuilder));
    renderables.add(buildSegment(min.cpy().add(referenceLineHeight, 0, 0), z, dimension.z, segmentBuilder));

    segmentBuilder.lineWidth = 3f;

    Scenes.attach(
        new DimensionSimpleObj(this),
        segmentBuilder
    );

    /* Add a shadow quad on the ground under the object */
    final Transform shadowTransform = new Transform(transform);
    // Only the translation column is replaced: x and z follow the box center and y is pinned to
    // the ground. Rotation and scale from the caller's transform are kept.
    shadowTransform.values[Matrix4.M03] = boundingBox.center.x;
    shadowTransform.values[Matrix4.M13] = 0;
    shadowTransform.values[Matrix4.M23] = boundingBox.center.z;

    final DimensionSimpleObj shadowObj = new DimensionSimpleObj(this);
    final Color2 shadowColor = Colors.DEFAULT.cpy();
    // Every channel, alpha included, is scaled to 20%. For example, a color with alpha 1 gives a
    // quad with alpha 0.2.
    shadowColor.set(shadowColor.r * 0.2f, shadowColor.g * 0.2f, shadowColor.b * 0.2f, shadowColor.a * 0.2f);

    Scenes.attach(
        shadowObj,
        new ShadowQuad(
            dimension.x,
            dimension.z,
            shadowTransform,
            shadowColor
        )
    );
  }

  public final Segment buildSegment(
      final Vector3 start,
      final Vector3 direction,
      final float lineTotalSize,
      final SegmentBuilder segmentBuilder
  ) {
    // The gap left in the middle of each line is twice this value, 200 world units.
    final float arrowLineHalfSize = 100f;

    /* Break the line into two segments with a hole in the middle */

    /* first part starts at the start point, and finishes before the middle */
    final float middle = lineTotalSize * 0.5f;
    // For example, a total of 500 gives a middle of 250, so the first part ends at 150 and the
    // second part starts at 350. For a total of 100, the first part ends at 2 and the second
    // starts at 98, so each part is at least 2 units long.
    final float segmentEndSize = Math.max(middle - arrowLineHalfSize, 2f);
    tmpStart.set(start);
    tmpEnd.set(start).add(direction.x * segmentEndSize, direction.y * segmentEndSize, direction.z * segmentEndSize);

    /* Add first segment */
    segmentBuilder.addSimpleSegment(
        tmpStart.x, tmpStart.y, tmpStart.z,
        tmpEnd.x, tmpEnd.y, tmpEnd.z,
        color
    );

    /* Add second part */
    final float segmentStartSize = Math.min(middle + arrowLineHalfSize, lineTotalSize - 2f);
    tmpStart.set(start).add(direction.x * segmentStartSize, direction.y * segmentStartSize, direction.z * segmentStartSize);
    tmpEnd.set(start).add(direction.x * lineTotalSize, direction.y * lineTotalSize, direction.z * lineTotalSize);

    /* Add dual segment */
    segmentBuilder.addSimpleSegment(
        tmpStart.x, tmpStart.y, tmpStart.z,
        tmpEnd.x, tmpEnd.y, tmpEnd.z,
        color
    );

    // The returned segment covers the full line with no gap. It keeps the caller's start vector
    // and a copy of the end point.
    return new Segment(start, tmpEnd.cpy());
  }
}
