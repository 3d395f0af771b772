/*
 * Sets the white page size in the editor state.
 */
package app.editor.commands;

import com.badlogic.gdx.math.Vector2;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;

public class CmdSetWhitePageSize extends Command {
    public Vector2 pageSize;

    public CmdSetWhitePageSize(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdSetWhitePageSize";
    }

    @Override
    public void execute() {
        // Vector2.set copies x and y into the state's vector, so the caller may reuse pageSize
        // afterward.
        editorContext.state.pageSize.set(pageSize);
    }

    @Override
    public void undo() {

    }
}
