/*
 * Draws three lines of a widened box outline, chosen by a fixed Side or, for SIDE, by where the
 * camera sits around the box. Each set has a bottom edge along x, a vertical edge and a bottom
 * edge along z. updateLines sets the inherited boundingBox from the given box, then widens that
 * box in x and z and encloses its edges in an axis-aligned box whose min and max give every corner
 * coordinate. Each chosen line goes to a SegmentBuilder, which is attached to a new
 * DimensionSimpleObj, and is also stored as a Segment in renderables. getBox and getRenderables
 * only return what the last updateLines call left behind.
 */
package app.scene.outline;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.geometry.OrientedBox;
import app.math.AngleUtils;
import app.physics.PhysicMode;
import app.scene.Segment;
import engine.component.render.mesh.SegmentBuilder;
import app.engine.graphics.core.util.math.color.Color2;
import engine.math.Transform;
import app.engine.collections.RenderList;
import app.core.Scenes;

/**
 * This class is an outline box made of lines.
 * It draws three edges of the box, chosen by the side.
 */
public final class LineDimension extends DimensionObj {
  /**
   * Anchors of this line box.
   */
  public enum Side {
    /**
     * Bottom edge along x at max z, vertical edge at (min x, min z), and bottom edge along z at
     * min x.
     */
    FRONT_LEFT,
    /**
     * Bottom edge along x at max z, vertical edge at (max x, min z), and bottom edge along z at
     * max x.
     */
    FRONT_RIGHT,
    /**
     * All three lines start at the corner (min x, min y, min z): along x, up along y and along z.
     */
    BACK_LEFT,
    /**
     * All three lines start at the corner (max x, min y, min z): back along x, up along y and
     * along z.
     */
    BACK_RIGHT,
    /**
     * Picks one of four edge sets from the camera's angle around the box's center, recomputed on
     * every updateLines call.
     */
    SIDE
  }

  /**
   * Given to the segment builder as its lineWidth just before the builder is attached.
   */
  public final float lineWidth;
  /**
   * Passed to every addSegment call together with color, in all cases and branches.
   */
  public final float lineLength;
  /**
   * Fixed at construction; updateLines switches on it, so it must not be null, since switching on
   * a null enum throws a NullPointerException.
   */
  public final Side side;
  /**
   * Holds the three Segment objects matching the drawn lines; it is rebuilt on each updateLines
   * call.
   */
  public final RenderList<Segment> renderables = new RenderList<>(3);
  /**
   * Multiplier applied to the box size in x and z only; the height is left as is.
   */
  public final float scale;
  /**
   * This object's own Color2 instance, filled from the constructor argument and used for every
   * segment.
   */
  public final Color2 color = new Color2();

  /**
   * @param model             the object passed to the composed object
   * @param side              the used anchor
   * @param lineLength        length given to each segment of the lines
   * @param lineWidth         width of the lines
   * @param color             color of the lines
   * @param expansionInPerCent size of the bounding box in percent (10 is 10% more)
   */
  public LineDimension(
      final BasicObj model,
      final Side side,
      final float lineLength,
      final float lineWidth,
      final Color2 color,
      final float expansionInPerCent
  ) {
    // The given model is handed to the composed object base.
    super(model);

    this.color.set(color);
    this.lineLength = lineLength;
    this.lineWidth = lineWidth;

    // Like BoxDimension and DimensionSimpleObj, the outline has no physics, gives no physical
    // support and cannot be selected.
    setName("LineDimension");
    setPhysicMode(PhysicMode.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);

    this.side = side;
    // Turns a percentage into a factor: an expansion of 10 gives 1 + 10 / 100 = 1.1, and 0 gives
    // 1, so the box is not widened.
    scale = 1f + (expansionInPerCent / 100f);
  }

  /**
   * Returns the box that updateLines set from its argument before widening it, so this is the size
   * before expansion.
   */
  @Override
  public OrientedBox getBox() {
    return boundingBox;
  }

  /**
   * The camera is not used here; it only matters inside updateLines for SIDE. The list is not
   * recomputed, so it shows the lines from the last updateLines call.
   */
  @Override
  public RenderList<Segment> getRenderables(final PerspectiveCamera camera) {
    return renderables;
  }

  /**
   * The camera is read only when side is SIDE. The given box is updated in place with the widened
   * size, so the caller's box is changed by this call.
   */
  @Override
  public void updateLines(final PerspectiveCamera camera, final OrientedBox objectBoxSize, final Transform holder) {
    // Update object bounding box
    boundingBox.set(objectBoxSize);

    // Prepare the segment builder and the Renderable model
    final SegmentBuilder segmentBuilder = new SegmentBuilder();
    // A new child object is made on each call; its addNewComponent turns off stencil drawing on
    // its render component.
    final DimensionSimpleObj dimensionObj = new DimensionSimpleObj(this);

    // Emptied first, so renderables holds exactly three segments after every call, because every
    // case and branch below adds three.
    renderables.clear();
    // Runs before any lines are built and before the new child is attached.
    clearAll();

    // Add the scale
    objectBoxSize.update(
        objectBoxSize.center,
        objectBoxSize.rotation,
        objectBoxSize.localTransform,
        objectBoxSize.worldTransform,
        objectBoxSize.size.scl(scale, 1f, scale),
        objectBoxSize.offset
    );

    // Compute an axis-aligned box from the edges of the given `objectBoxSize`.
    final BoundingBox staticObjectBoxSize = new BoundingBox();
    // Each non-null edge extends the axis-aligned box, so its min and max span the widened box
    // even when that box is rotated. For a box with no rotation and a widened size of 440 × 200 ×
    // 660, the span is 440 × 200 × 660.
    for (final Segment triangle : objectBoxSize.edges) {
      if (triangle != null) {
        // Both endpoints are added so that every corner touched by an edge is enclosed.
        staticObjectBoxSize.ext(triangle.start);
        staticObjectBoxSize.ext(triangle.end);
      }
    }

    // Let's compute the box from the specified side
    switch (side) {
      // Two bottom edges meet at (min x, min y, max z), while the vertical line stands at (min x,
      // min z). The same three line positions come back in the SIDE branch for theta of 270 or
      // more.
      case FRONT_LEFT: {
        /* ------------------------ First Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
            )
        );

        /* ------------------------ Second Segment -------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.max.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.max.y, staticObjectBoxSize.min.z)
            )
        );

        /* ------------------------ Third Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z)
            )
        );
        // Every case ends after adding three lines to both the builder and renderables; nothing
        // falls through to the next case.
        break;
      }

      // Bottom edges along x at max z and along z at max x, with the vertical line at (max x, min
      // z). The SIDE branch for theta of 90 or less uses the same positions, drawing the z edge in
      // the opposite direction.
      case FRONT_RIGHT: {
        /* ------------------------ First Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
            )
        );

        /* ------------------------ Second Segment -------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.max.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.max.y, staticObjectBoxSize.min.z)
            )
        );

        /* ------------------------ Third Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z)
            )
        );

        // Leaves the switch with three lines added.
        break;
      }

      // All three lines share the start point (min x, min y, min z), so they form a corner mark
      // that touches at one point.
      case BACK_LEFT: {
        /* ------------------------ First Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z)
            )
        );

        /* ------------------------ Second Segment -------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.max.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );

        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.max.y, staticObjectBoxSize.min.z)
            )
        );
        /* ------------------------ Third Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
            )
        );

        // Leaves the switch with three lines added.
        break;
      }

      // All three lines share the start point (max x, min y, min z), the corner on the max x side
      // of the min z face.
      case BACK_RIGHT: {
        /* ------------------------ First Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.min.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z)
            )
        );
        /* ------------------------ Second Segment -------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.max.y,
            staticObjectBoxSize.min.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.max.y, staticObjectBoxSize.min.z)
            )
        );

        /* ------------------------ Third Segment --------------------------------- */
        segmentBuilder.addSegment(
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.min.z,
            staticObjectBoxSize.max.x,
            staticObjectBoxSize.min.y,
            staticObjectBoxSize.max.z,
            lineLength,
            color
        );
        // Add the definition of the model
        renderables.add(
            new Segment(
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
            )
        );

        // Leaves the switch with three lines added.
        break;
      }

      /* Display the box from the side */
      case SIDE: {
        // Angle of the camera around the box
        float theta = AngleUtils.getAngle(camera.position.cpy().sub(staticObjectBoxSize.getCenter(new Vector3())).nor());
        // The ranges are checked in order: above 180 and below 270 gives the lines at min z and
        // min x with the vertical line at (min x, max z); above 90 up to 180 gives min z and max x
        // with the vertical line at (max x, max z); 270 or more gives max z and min x; anything
        // else, including 90 and below, gives max z and max x. For example, theta 200 takes the
        // first branch, 180 the second, 270 the third and 45 the last.
        if (theta > 180 && theta < 270) {
          /* ------------------------ First Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z)
              )
          );

          /* ------------------------ Second Segment -------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.max.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.max.y, staticObjectBoxSize.max.z)
              )
          );

          /* ------------------------ Third Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
              )
          );
        }

        else if (theta > 90 && theta <= 180) {
          /* ------------------------ First Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z)
              )
          );

          /* ------------------------ Second Segment -------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.max.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.max.y, staticObjectBoxSize.max.z)
              )
          );
          /* ------------------------ Third Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
              )
          );
        }
        else if (theta >= 270) {
          /* ------------------------ First Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
              )
          );

          /* ------------------------ Second Segment -------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.max.y,
              staticObjectBoxSize.min.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.max.y, staticObjectBoxSize.min.z)
              )
          );

          /* ------------------------ Third Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
              )
          );
        }
        else {
          /* ------------------------ First Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              staticObjectBoxSize.min.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z),
                  new Vector3(staticObjectBoxSize.min.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
              )
          );
          /* ------------------------ Second Segment -------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.max.y,
              staticObjectBoxSize.min.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.max.y, staticObjectBoxSize.min.z)
              )
          );
          /* ------------------------ Third Segment --------------------------------- */
          segmentBuilder.addSegment(
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.min.z,
              staticObjectBoxSize.max.x,
              staticObjectBoxSize.min.y,
              staticObjectBoxSize.max.z,
              lineLength,
              color
          );
          // Add the definition of the model
          renderables.add(
              new Segment(
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.min.z),
                  new Vector3(staticObjectBoxSize.max.x, staticObjectBoxSize.min.y, staticObjectBoxSize.max.z)
              )
          );
        }
        // Ends SIDE; whichever branch ran has added exactly three lines.
        break;
      }
    }

    // Set after all segments are added and before the builder is attached. Each segment received
    // lineLength, not this width.
    segmentBuilder.lineWidth = lineWidth;
    // Update the simple obj
    Scenes.attach(
        dimensionObj,
        segmentBuilder
    );
  }
}
