// Stand-in for the 3D engine's 2D vector (the renderer is not rebuilt): a libGDX Vector2.
package engine.math.values.planar;

import com.badlogic.gdx.math.Vector2;

public class Vec2 extends Vector2 {
}
