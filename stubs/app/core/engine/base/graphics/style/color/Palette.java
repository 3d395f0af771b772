// Stand-in for the 3D engine's palette (the renderer is not rebuilt): the overlays' text and highlight colours.
package app.core.engine.base.graphics.style.color;

import app.engine.graphics.core.util.math.color.Color2;

public final class Palette {
    public static final Color2 TEXT = new Color2(0.2f, 0.2f, 0.2f, 1f);
    public static final Color2 HIGHLIGHT = new Color2(1f, 1f, 1f, 1f);
}
