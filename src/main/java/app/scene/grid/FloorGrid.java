/*
 * Builds a non-physical, non-selectable floor grid in one of two ways: as a large GridPlane using
 * the shared floor-grid material, or as a line mesh with evenly spaced lines and two green axis
 * lines through the origin. Only the plane constructor takes the material from the resource store,
 * and remove releases it for that case.
 */
package app.scene.grid;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.physics.PhysicMode;
import app.common.ResourceKeys;
import app.core.Scenes;
import app.core.logging.Log;
import app.core.shapes.GridPlane;
import engine.graphics.materials.Material;
import app.engine.graphics.core.util.math.color.Color2;
import engine.math.values.spatial.Vec3;
import app.engine.graphics.core.world.scene.SceneNode;
import engine.scene.mesh.lines.plain.LineMesh;
import scene.selection.stencil.StencilPass;
import scene.selection.stencil.StencilState;

public class FloorGrid extends SimpleObj {
	public static final Color2 WHITE = new Color2(1F, 1F, 1F, 1F);
	public static final Color2 GREEN = new Color2(0.223F, 0.905F, 0.094F, 1F);
	/**
	 * Set once the plane constructor has attached the material, so remove releases it at most
	 * once.
	 */
	private boolean materialAcquired;
 
	public FloorGrid(final BasicObj parent, final float thickness, final Model3D.Orientation orientation,
		final Vec3 offSet) {
		super(parent);
		setName("FloorGrid");
		boolean highGrid = false;
		final Vec3 directionForPlane = new Vec3(0F);
		// Ordinals 0 and 3 lay the plane facing up and 1 facing forward; any other ordinal only
		// logs an error and leaves the direction zero. The caller's offSet is modified here.
		switch (orientation.ordinal()) {
			case 0:
				// highGrid is read from the incoming y before that y is overwritten with -0.5.
				highGrid = offSet.y < -1;
				directionForPlane.setFrom(Vec3.UP);
				offSet.y = -0.5f;
				break;
			case 1:
				directionForPlane.setFrom(Vec3.FORWARD);
				offSet.z = offSet.z + 1f;
				break;
			case 3:
				highGrid = offSet.y < -1;
				directionForPlane.setFrom(Vec3.UP);
				offSet.y = -0.5f;
				break;
			default:
				Log.error("[FloorGrid] : Error, orientation not recognized");
		}
 
		Scenes.attach(this, new GridPlane(25000, 25000, directionForPlane,
			(Material) Scenes.resources().get(ResourceKeys.FLOOR_GRID), new Vec3(offSet), thickness, highGrid));
		materialAcquired = true;
 
		final SceneNode instance = (SceneNode)this.getComponent(SceneNode.RENDER);
 
		if (instance != null) {
			// Drawing in the stencil pass is turned off when the render node carries that state.
			final StencilState nc = (StencilState)instance.components.get(StencilPass.class);
 
			if (nc != null) {
				nc.drawEnabled = false;
			}
		}
 
		setPhysicMode(PhysicMode.NO_PHYSIC);
		setPhysicalSupport(false);
		setSelectable(false);
	}
 
	@Override
	public void remove() {
		// Releases the material only when this object acquired it; the line-based constructor
		// never does.
		super.remove();
		if (materialAcquired) {
			// The flag is cleared before release so a repeated remove does not release again.
			materialAcquired = false;
			Scenes.resources().release(ResourceKeys.FLOOR_GRID);
		}
	}
 
	public FloorGrid(final BasicObj parent, final float gridSize, final int gridCount, final Color2 gridColor) {
		super(parent);
		final Vec3 firstPoint = new Vec3(0F);
		final Vec3 lastPoint = new Vec3(0F);
		final LineMesh lines = new LineMesh();
		final float halfSize = gridSize / 2F;
		int horizontal = gridCount;
		int vertical = gridCount;
		int line;
		// Odd counts are raised to the next even number so the middle index lands on the origin;
		// that line is skipped here and drawn in green afterwards.
		final boolean oddDivisionH = horizontal % 2 != 0;
		if (oddDivisionH) {
			horizontal++;
		}
		final boolean oddDivisionV = vertical % 2 != 0;
		if (oddDivisionV) {
			vertical++;
		}
 
		for (line = 0; line < horizontal + 1; line++) {
			if (line == horizontal / 2) {
				continue;
			}
			// Example: gridSize 10 and gridCount 5 give 6 divisions, a step of 5/3 and positions
			// -5, -3.33, -1.67, 1.67, 3.33, 5, with index 3 (position 0) skipped.
			final float pos = halfSize / (horizontal / 2F) * line - halfSize;
			firstPoint.set(-halfSize, 0F, pos);
			lastPoint.set(halfSize, 0F, pos);
			lines.addLine(firstPoint, lastPoint, gridColor);
		}
 
		for (line = 0; line < vertical + 1; line++) {
			if (line == vertical / 2) {
				continue;
			}
			final float pos = halfSize / (vertical / 2F) * line - halfSize;
			firstPoint.set(pos, 0F, halfSize);
			lastPoint.set(pos, 0F, -halfSize);
			lines.addLine(firstPoint, lastPoint, gridColor);
		}
		firstPoint.set(-halfSize, 0F, 0F);
		lastPoint.set(halfSize, 0F, 0F);
		lines.addLine(new Vec3(firstPoint), new Vec3(lastPoint), GREEN);
		firstPoint.set(0F, 0F, halfSize);
		lastPoint.set(0F, 0F, -halfSize);
		lines.addLine(new Vec3(firstPoint), new Vec3(lastPoint), GREEN);
		// The width applies to every line in the mesh.
		lines.lineWidth = 5F;
		Scenes.attach(this, lines);
 
		setPhysicalSupport(false);
		setPhysicMode(PhysicMode.NO_PHYSIC);
		setSelectable(false);
	}
}
