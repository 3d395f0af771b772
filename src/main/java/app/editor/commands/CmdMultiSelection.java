/*
 * Switches multi-selection on or off in the editor's selector.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;

public class CmdMultiSelection extends Command {

    public boolean enabled;

    public CmdMultiSelection(EditorContext editorContext) {
        super(editorContext);
        this.name = "Command MultiSelection";
    }

    @Override
    public void execute() {
        // Writes the selector flag directly; undo does not restore it.
        editorContext.state.selector.multiSelection = enabled;
    }

    @Override
    public void undo() {

    }
}
