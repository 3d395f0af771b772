// Stand-in for the 3D engine's shadow quad on the ground (the renderer is not rebuilt).
package app.render.shadow;

import app.engine.graphics.core.util.math.color.Color2;
import engine.math.Transform;

public class ShadowQuad {
    public final float width;
    public final float depth;
    public final Transform transform;
    public final Color2 color;

    public ShadowQuad(float width, float depth, Transform transform, Color2 color) {
        this.width = width;
        this.depth = depth;
        this.transform = transform;
        this.color = color;
    }
}
