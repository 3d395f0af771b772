/*
 * Toggles the global point-of-interest mobility flag, with undo writing the inverse of what
 * execute wrote.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.logic.poi.PoiMobility;

public class CmdDisablePOIMobility extends Command {

    public boolean disabled;

    public CmdDisablePOIMobility(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdDisablePOIMobility";
    }

    @Override
    public void undo() {
        // Writes the opposite of execute: with disabled true, execute sets enabled to false and
        // undo sets it back to true.
        PoiMobility.enabled = disabled;
    }

    @Override
    public void execute() {
        // Global static state, so the change affects every user of PoiMobility, not only this
        // context.
        PoiMobility.enabled = !disabled;
    }
}
