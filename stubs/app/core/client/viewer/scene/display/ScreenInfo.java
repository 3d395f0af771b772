// Stand-in for the 3D viewer's screen (the renderer is not rebuilt): the 3D view's size.
package app.core.client.viewer.scene.display;

import com.badlogic.gdx.Gdx;

public class ScreenInfo {
    public int getWidth() {
        return Gdx.graphics.getWidth();
    }

    public int getHeight() {
        return Gdx.graphics.getHeight();
    }
}
