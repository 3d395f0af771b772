// Stand-in for the 3D engine's laid-out text (the renderer is not rebuilt): its text, screen
// position, style and size, measured from the style's font size (0.6 of it per character wide).
package engine.scene.text.components.elements;

import app.core.engine.base.text.font.Font;
import engine.math.values.planar.Vec2;
import engine.text.style.TextStyle;

public class TextLayout {
    public final Vec2 position = new Vec2();
    public final Vec2 size = new Vec2();
    public TextStyle style;
    public String text = "";

    public TextLayout(TextStyle style) {
        this.style = style;
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public void setText(String text) {
        this.text = text;
        float fontSize = style instanceof Font ? ((Font) style).definition.size * ((Font) style).scale : 13f;
        size.set(0.6f * fontSize * text.length(), fontSize);
    }
}
