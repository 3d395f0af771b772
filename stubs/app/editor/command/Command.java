// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): an editor command. The caller sets its public fields, then
// runs it on its context (EditorContext.run).
package app.editor.command;

import app.editor.logic.context.EditorContext;

public abstract class Command {
    public final EditorContext editorContext;
    public String name;
    public boolean undoable = true;

    public Command(EditorContext editorContext) {
        this.editorContext = editorContext;
    }

    public abstract void execute();

    public abstract void undo();

    @Override
    public String toString() {
        return name != null ? name : getClass().getSimpleName();
    }
}
