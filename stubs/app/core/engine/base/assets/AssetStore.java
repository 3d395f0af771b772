// Stand-in for the 3D engine's asset store (the renderer is not rebuilt): each asset is made on its
// first get and counted, and let go when each get has been released.
package app.core.engine.base.assets;

import java.util.HashMap;
import java.util.Map;

import app.core.engine.base.assets.key.AssetKey;

public class AssetStore {
    private final Map<AssetKey, Object> assets = new HashMap<>();
    private final Map<AssetKey, Integer> uses = new HashMap<>();

    public Object get(AssetKey key) {
        uses.merge(key, 1, Integer::sum);
        return assets.computeIfAbsent(key, k -> k.loader.get());
    }

    public void release(AssetKey key) {
        if (uses.containsKey(key) && uses.merge(key, -1, Integer::sum) <= 0) {
            uses.remove(key);
            assets.remove(key);
        }
    }
}
