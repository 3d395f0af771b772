/*
 * Forwards the point-of-interest settings held in its public fields to the editor context in a
 * single call.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.client.core.ui.base.toolbar.config.DisplayConfiguration;

public class CmdConfigPOI extends Command {

    public long furnitureId;
    public long anchorId;
    public boolean visible;
    public DisplayConfiguration poiType;

    public CmdConfigPOI(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdConfigPOI";
    }

    @Override
    public void execute() {
        // Fields are read at execute time, so callers must fill all four before executing; the
        // fourth argument is always passed as true.
        editorContext.configurePoi(furnitureId, anchorId, visible, true, poiType);
    }

    @Override
    public void undo() {

    }
}
