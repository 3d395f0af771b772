// Stand-in for the 3D viewer's configuration (the renderer is not rebuilt): the screen density
// class and the keys of its textures.
package app.core.client.viewer.scene.config;

import app.core.engine.base.assets.image.ImageAsset;
import app.core.engine.base.assets.key.AssetKey;

public final class AppConfig {
    public enum ScreenDensity { LDPI, MDPI, HDPI, XHDPI, XXHDPI, XXXHDPI }

    public static ScreenDensity screenDensity = ScreenDensity.MDPI;

    public static AssetKey textureKey(String file) {
        return new AssetKey(file, () -> new ImageAsset(file));
    }
}
