/*
 * Clears the loaded scene content on execute, while undo calls a reset on the editor session
 * instead.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;

/**
 * Clears the current session.
 */
public class CmdEditorClear extends Command {
    public CmdEditorClear(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdEditorClear";
    }

    @Override
    public void undo() {
        // Undo does not replay the cleared content; it calls the session's reset.
        editorContext.editorSession.reset();
    }

    @Override
    public void execute() {
        // Clears through the scene's loader, the object that holds what was loaded.
        editorContext.editorSession.scene.loader.clear();
    }
}
