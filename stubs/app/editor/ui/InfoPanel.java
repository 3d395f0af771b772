// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the information panel drawn over the scene, above the POI area.
package app.editor.ui;

public class InfoPanel {
    public float topY;
    /** Where the panel was last drawn. */
    public float drawnTopY;
    public boolean visible;
    public Object content;

    public boolean getVisibility() {
        return visible;
    }

    /** Draws the panel at [topY], with [content] or, when null, what it shows. */
    public void update(Object content) {
        if (content != null) {
            this.content = content;
        }
        drawnTopY = topY;
    }
}
