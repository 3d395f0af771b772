// Stand-in for the 3D engine's asset key (the renderer is not rebuilt): an asset's name and how it is made.
package app.core.engine.base.assets.key;

import java.util.function.Supplier;

public class AssetKey {
    public final String name;
    public final Supplier<Object> loader;

    public AssetKey(String name, Supplier<Object> loader) {
        this.name = name;
        this.loader = loader;
    }
}
