// Stand-in for the 3D engine's colour (r, g, b, a): a libGDX Color.
package app.engine.graphics.core.util.math.color;

import com.badlogic.gdx.graphics.Color;

public class Color2 extends Color {
    public Color2() {
    }

    public Color2(float r, float g, float b, float a) {
        super(r, g, b, a);
    }
}
