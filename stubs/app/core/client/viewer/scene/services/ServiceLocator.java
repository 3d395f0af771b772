// Stand-in for the 3D viewer's services (the renderer is not rebuilt): its asset store.
package app.core.client.viewer.scene.services;

import app.core.engine.base.assets.AssetStore;

public final class ServiceLocator {
    private static final AssetStore assets = new AssetStore();

    public static AssetStore assets() {
        return assets;
    }
}
