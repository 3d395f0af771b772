// Stand-in for the 3D engine's text component keys (the renderer is not rebuilt).
package engine.scene.text;

public final class TextComponents {
    public static final Object TEXT = "TEXT";
}
