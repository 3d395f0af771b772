// Stand-in for the 3D engine's render state values: a value that the render passes read and set.
package app.engine.graphics.core.render.gl.state;

public abstract class StateValue<T> {

    public static class Value<T> extends StateValue<T> {
        public T value;

        public Value(T value) {
            this.value = value;
        }
    }
}
