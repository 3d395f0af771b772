// Stand-in for the 3D engine's list of scene items: a libGDX Array.
package app.engine.collections;

import com.badlogic.gdx.utils.Array;

public class RenderList<T> extends Array<T> {
    public RenderList() {
    }

    public RenderList(int capacity) {
        super(capacity);
    }

    public RenderList(T item) {
        add(item);
    }

    /** Removes [item] (the same object); false when it isn't held. */
    public boolean remove(T item) {
        return removeValue(item, true);
    }
}
