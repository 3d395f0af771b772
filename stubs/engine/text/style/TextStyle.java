// Stand-in for the 3D engine's text style (the renderer is not rebuilt); a loaded font is a
// app.core.engine.base.text.font.Font.
package engine.text.style;

import app.core.engine.base.graphics.style.color.Palette;
import app.core.engine.base.text.font.Font;

public abstract class TextStyle {
    public static final class Loader {
        /** The font of the asset file [path], at the default size. */
        public static TextStyle load(String path) {
            return new Font(Font.Spec.of(path, 13, Palette.TEXT));
        }
    }
}
