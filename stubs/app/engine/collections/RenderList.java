// Stand-in for the 3D engine's list of scene items: a libGDX Array.
package app.engine.collections;

import com.badlogic.gdx.utils.Array;

public class RenderList<T> extends Array<T> {
    public RenderList() {
    }

    public RenderList(T item) {
        add(item);
    }
}
