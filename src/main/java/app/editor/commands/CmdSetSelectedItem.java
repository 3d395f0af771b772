/*
 * Asks the selection manager to select the given selection.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.ui.selection.Selection;

public class CmdSetSelectedItem extends Command {

    public Selection selection;

    public CmdSetSelectedItem(EditorContext editorContext) {
        super(editorContext);
        // Name is the fully qualified class name, unlike the short names most other commands use.
        this.name =  CmdSetSelectedItem.class.getName();
    }

    @Override
    public void execute() {
        editorContext.selectionManager.select(selection);
    }

    @Override
    public void undo() {
    }
}
