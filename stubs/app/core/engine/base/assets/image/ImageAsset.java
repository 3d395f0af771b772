// Stand-in for the 3D engine's image asset (the renderer is not rebuilt; no texture is read): its file name.
package app.core.engine.base.assets.image;

public class ImageAsset {
    public final String file;

    public ImageAsset(String file) {
        this.file = file;
    }
}
