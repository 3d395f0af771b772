// Stand-in for the 3D engine's content descriptor: the content read for a path, from its source, and the format it
// is read as. The engine's loading of that content is not rebuilt.
package app.engine.content.descriptor;

import app.engine.io.source.ModelSource;

public class ContentDescriptor<T> extends ContentDescriptorBase {
    public final ModelSource source;
    public final Object content;
    public final Class<T> format;
    public final boolean cached;

    public ContentDescriptor(String path, ModelSource source, Object content, Class<T> format, boolean cached) {
        super(path);
        this.source = source;
        this.content = content;
        this.format = format;
        this.cached = cached;
    }
}
