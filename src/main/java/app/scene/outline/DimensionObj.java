package app.scene.outline;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.geometry.Hull;
import app.geometry.OrientedBox;
import app.physics.PhysicMode;
import app.scene.Segment;
import engine.component.BaseComponent;
import engine.math.Transform;
import app.engine.collections.RenderList;
import app.engine.graphics.core.world.scene.SceneNode;
import scene.selection.stencil.StencilPass;
import scene.selection.stencil.StencilState;

/**
 * Abstract base class for outlines box.
 * All outlines boxes must define:
 * - a bounding box
 * - renderable parts, made of lines
 */
public abstract class DimensionObj extends ComposedObj {
  /**
   * The wrapped object is handed to ComposedObj; outline boxes only add line geometry around it.
   */
  public DimensionObj(final BasicObj obj) {
    super(obj);
  }

  /**
   * A fresh empty box on every call, so an outline never adds to the bounds of whatever it is
   * attached to. Subclasses expose their real box through getBox instead.
   */
  @Override
  public OrientedBox getObjectBoundingBox() {
    return new OrientedBox();
  }

  @Override
  public Hull getObjectHull() {
    return new Hull();
  }

  /**
   * Ignores the matrix and scale and returns a new empty box, for the same reason as
   * getObjectBoundingBox.
   */
  @Override
  public OrientedBox getWorldBoundingBox(final Matrix4 mat, final Vector3 scale) {
    return new OrientedBox();
  }

  @Override
  public Hull getWorldHull() {
    return new Hull();
  }

  public abstract OrientedBox getBox();

  /**
   * Rebuilds all line geometry from the given box. Callers must call it again whenever the box or
   * the camera view changes.
   */
  public abstract void updateLines(PerspectiveCamera camera, OrientedBox dimensionBox, Transform carModelMatrix);

  /**
   * Returns the segments that describe the drawn lines; the camera is only used by subclasses that
   * pick edges per view.
   */
  public abstract RenderList<Segment> getRenderables(
      final PerspectiveCamera camera
  );

  @Override
  public void updateBoundingBoxes() {
    // Nothing to do, the lines boxes has a dedicated method to get the box : `getBox`
  }

  /**
   * Dimension Box Simple Object
   * It's used for drawing lines boxes.
   */
  public final static class DimensionSimpleObj extends SimpleObj {
    /**
     * A throwaway, non-physical, non-selectable child that only carries line or quad geometry.
     */
    public DimensionSimpleObj(final BasicObj obj) {
      super(obj);

      setName("DimensionSimpleGraphicsObject");
      setPhysicMode(PhysicMode.NO_PHYSIC);
      setPhysicalSupport(false);
      setSelectable(false);
    }

    /**
     * Disables the stencil drawing of the default render component.
     */
    @Override
    public void addNewComponent(final BaseComponent component) {
      // The stencil flag is reset after every added component, so a render component attached
      // later also loses its stencil drawing.
      super.addNewComponent(component);

      final SceneNode renderComponent = (SceneNode) getComponent(SceneNode.RENDER);
      if (renderComponent != null) {
        // Either lookup may be absent; both are checked, so the call then just adds the component.
        final StencilState stencilState = (StencilState) renderComponent.components.get(StencilPass.class);
        if (stencilState != null) {
          stencilState.drawEnabled = false;
        }
      }
    }
  }
}
