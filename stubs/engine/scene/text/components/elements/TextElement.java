// Stand-in for the 3D engine's text element (the renderer is not rebuilt): a text of a text
// component, which it joins when made with one.
package engine.scene.text.components.elements;

import engine.scene.text.components.TextComponent;
import engine.text.style.TextStyle;

public class TextElement extends TextLayout {
    public TextElement(TextComponent owner, TextStyle style) {
        super(style);
        if (owner != null) {
            owner.add(this);
        }
    }
}
