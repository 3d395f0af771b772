// Stand-in for the 3D engine's font (the renderer is not rebuilt; no glyphs are drawn): the text
// style that its definition (file, size, colours) gives, with its scale and its face's colour.
package app.core.engine.base.text.font;

import app.engine.graphics.core.util.math.color.Color2;
import engine.text.style.TextStyle;

public class Font extends TextStyle {
    public final Spec definition;
    public final Face font;
    public float scale = 1f;

    public Font(Spec definition) {
        this.definition = definition;
        font = new Face(definition.color);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** A font's file, size and colours. */
    public static class Spec {
        public final String path;
        public int size;
        public final Color2 color;
        public final float outlineWidth;
        public final Color2 outlineColor;
        public final boolean flipped;

        Spec(String path, int size, Color2 color, float outlineWidth, Color2 outlineColor, boolean flipped) {
            this.path = path;
            this.size = size;
            this.color = color;
            this.outlineWidth = outlineWidth;
            this.outlineColor = outlineColor;
            this.flipped = flipped;
        }

        public static Spec of(String path, int size, Color2 color) {
            return new Spec(path, size, color, 0f, null, false);
        }

        public static Spec outlined(String path, int size, Color2 color, float outlineWidth, Color2 outlineColor, boolean flipped) {
            return new Spec(path, size, color, outlineWidth, outlineColor, flipped);
        }
    }

    /** The loaded face: its colour, until disposed. */
    public static class Face {
        public final Color2 color = new Color2();
        public boolean disposed;

        Face(Color2 color) {
            this.color.set(color);
        }

        public void setColor(float r, float g, float b, float a) {
            color.set(r, g, b, a);
        }

        public void dispose() {
            disposed = true;
        }
    }
}
