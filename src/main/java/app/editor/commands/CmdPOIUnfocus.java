/*
 * Returns the point-of-interest camera focus to its home target, only when something is focused
 * and the manager allows unfocusing.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.logic.poi.PoiManager;

public class CmdPOIUnfocus extends Command {

    public CmdPOIUnfocus(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdPOIUnfocus";
    }

    @Override
    public void execute() {
        // Both checks must pass; otherwise execute does nothing and throws nothing.
        if(editorContext.poiManager.isFocused() && editorContext.poiManager.canUnfocus(null)) {
            final PoiManager poiManager = editorContext.poiManager;
            // Unfocusing is done by focusing the manager's homeTarget, not by clearing focus.
            poiManager.setFocus(poiManager.homeTarget);
        }
    }

    @Override
    public void undo() {

    }
}
