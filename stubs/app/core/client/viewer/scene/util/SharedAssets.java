// Stand-in for the 3D viewer's shared assets (the renderer is not rebuilt).
package app.core.client.viewer.scene.util;

import app.core.client.viewer.scene.config.AppConfig;
import app.core.engine.base.assets.key.AssetKey;

public final class SharedAssets {
    public static final AssetKey SCENE_SETTINGS = AppConfig.textureKey("scene_settings.png");
}
