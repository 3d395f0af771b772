// Stand-in for the 3D engine's named colours (the renderer is not rebuilt).
package engine.graphics;

import app.engine.graphics.core.util.math.color.Color2;

public final class Colors {
    public static final Color2 DEFAULT = new Color2(0f, 0f, 0f, 1f);
}
