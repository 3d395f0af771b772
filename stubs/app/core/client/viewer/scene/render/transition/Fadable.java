// Stand-in for the 3D viewer's fading objects (the renderer is not rebuilt): what the scene calls
// as an object leaves, enters or comes back to the view.
package app.core.client.viewer.scene.render.transition;

public interface Fadable {
    void onExit();

    void onEnter();

    void onResume();
}
