// Stand-in for the 3D viewer's view (the renderer is not rebuilt): its camera.
package app.core.client.viewer.scene.render;

import com.badlogic.gdx.graphics.PerspectiveCamera;

public class ViewContext {
    public final PerspectiveCamera camera;

    public ViewContext(PerspectiveCamera camera) {
        this.camera = camera;
    }
}
