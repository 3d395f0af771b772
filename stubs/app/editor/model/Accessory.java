// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): an accessory on an anchor of a furniture; it joins its furniture
// when made and leaves it when removed.
package app.editor.model;

public class Accessory {
    public Furniture parent;
    public final String name;
    public final String anchorId;
    public boolean hidden;
    public final long sceneId;
    public boolean customizable;
    public ContentLink content;

    public Accessory(Furniture parent, String name, String anchorId, boolean hidden, long sceneId) {
        this.parent = parent;
        this.name = name;
        this.anchorId = anchorId;
        this.hidden = hidden;
        this.sceneId = sceneId;
        if (parent != null) {
            parent.accessories.add(this);
        }
    }

    public void setContent(ContentLink content) {
        this.content = content;
    }

    public void remove() {
        if (parent != null) {
            parent.accessories.removeValue(this, true);
            parent = null;
        }
    }
}
