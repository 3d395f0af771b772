// Stand-in for the 3D engine's resource keys (the renderer is not rebuilt).
package app.common;

import app.core.engine.base.assets.key.AssetKey;
import engine.graphics.materials.Material;

public final class ResourceKeys {
    public static final AssetKey FLOOR_GRID = new AssetKey("floor_grid", () -> new Material("floor_grid"));
}
