// Stand-in for the 3D engine's text component drawn with a font (the renderer is not rebuilt).
package engine.scene.text.components.fonts;

import engine.scene.text.components.TextComponent;
import engine.scene.text.components.elements.TextElement;
import engine.scene.text.components.elements.TextLayout;
import engine.text.style.TextStyle;

public class FontTextComponent extends TextComponent {
    public final TextStyle font;

    public FontTextComponent(TextStyle font) {
        this.font = font;
    }

    /** The width and height of [element]'s text; [from] is the first character measured. */
    public float[] measure(int from, TextElement element) {
        TextLayout layout = new TextLayout(element.style);
        layout.setText(element.text.substring(from));
        return new float[]{layout.size.x, layout.size.y};
    }
}
