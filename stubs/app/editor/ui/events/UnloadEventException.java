// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): an unload that the editor can't do.
package app.editor.ui.events;

import app.editor.model.Furniture;

public class UnloadEventException extends Exception {
    public final Object target;
    public final Furniture furniture;

    public UnloadEventException(Object target, Furniture furniture, String message) {
        super(message);
        this.target = target;
        this.furniture = furniture;
    }
}
