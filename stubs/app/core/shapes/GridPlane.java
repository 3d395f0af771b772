// Stand-in for the 3D engine's textured grid plane (the renderer is not rebuilt): its size,
// facing, material, offset, thickness and whether it is the high grid.
package app.core.shapes;

import com.badlogic.gdx.math.Vector3;

import engine.graphics.materials.Material;

public class GridPlane {
    public final float width;
    public final float depth;
    public final Vector3 normal;
    public final Material material;
    public final Vector3 offset;
    public final float thickness;
    public final boolean highGrid;

    public GridPlane(float width, float depth, Vector3 normal, Material material, Vector3 offset, float thickness, boolean highGrid) {
        this.width = width;
        this.depth = depth;
        this.normal = normal;
        this.material = material;
        this.offset = offset;
        this.thickness = thickness;
        this.highGrid = highGrid;
    }
}
