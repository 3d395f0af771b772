// Stand-in for the 3D engine's entity component keys (the renderer is not rebuilt).
package app.core.engine.base.entity.component;

public final class Components {
    public static final Object SCREEN_POSITION = "SCREEN_POSITION";
}
