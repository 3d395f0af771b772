// Stand-in for the 3D engine's font loader (the renderer is not rebuilt).
package app.core.engine.base.text.font;

public class FontProvider {
    public Font load(Font.Spec spec) {
        return new Font(spec);
    }
}
