// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the content (model data) that a scene object shows.
package app.editor.model;

import app.engine.content.descriptor.ContentDescriptor;

public class ContentLink {
    public final Object owner;
    public final ContentDescriptor<?> descriptor;

    public ContentLink(Object owner, ContentDescriptor<?> descriptor) {
        this.owner = owner;
        this.descriptor = descriptor;
    }
}
