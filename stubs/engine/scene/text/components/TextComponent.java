// Stand-in for the 3D engine's text component (the renderer is not rebuilt): its text elements,
// by index, and its render scale.
package engine.scene.text.components;

import java.util.LinkedHashMap;
import java.util.Map;

import engine.component.BaseComponent;
import engine.scene.text.TextComponents;
import engine.scene.text.components.elements.TextElement;
import engine.scene.text.components.elements.TextLayout;

public class TextComponent extends BaseComponent {
    public final Map<Integer, TextElement> elements = new LinkedHashMap<>();
    public float scale = 1f;

    public TextComponent() {
        super(TextComponents.TEXT);
    }

    public void add(TextElement element) {
        elements.put(elements.size(), element);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The laid-out text of element [index]. */
    public TextLayout getLayout(int index) {
        return elements.get(index);
    }
}
