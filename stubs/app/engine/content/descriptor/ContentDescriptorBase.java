// Stand-in for the 3D engine's content descriptor: where a piece of content comes from.
package app.engine.content.descriptor;

public abstract class ContentDescriptorBase {
    public final String path;

    protected ContentDescriptorBase(String path) {
        this.path = path;
    }
}
