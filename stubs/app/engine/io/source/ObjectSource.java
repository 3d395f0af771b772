// Stand-in for the 3D engine's model source: a model already read into an object.
package app.engine.io.source;

public class ObjectSource extends ModelSource {
    public final Object content;

    public ObjectSource(Object content) {
        this.content = content;
    }
}
