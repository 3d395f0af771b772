// Stand-in for the 3D engine's scene, which draws nothing here: what the editor's session loads
// into (its loader empties it) and what a mode switch hands to the mode listeners.
package app.core;

public class Scene {
    public final Loader loader;

    public Scene(Loader loader) {
        this.loader = loader;
    }

    public interface Loader {
        /** Unloads everything that the scene holds. */
        void clear();
    }
}
