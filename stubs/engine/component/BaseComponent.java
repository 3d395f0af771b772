// Stand-in for the 3D engine's object component (the renderer is not rebuilt): held by a scene
// object under its key.
package engine.component;

public abstract class BaseComponent {
    private final Object key;

    protected BaseComponent(Object key) {
        this.key = key;
    }

    public Object key() {
        return key;
    }
}
