/*
 * Turns scene scaling on or off in the scene view, and undo applies the opposite value.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;

public class CmdDisplaySceneScale extends Command {

    public boolean scaled;

    public CmdDisplaySceneScale(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdDisplaySceneScale";
    }

    @Override
    public void undo() {
        // Undo assumes the state before execute was the opposite of scaled, so it writes !scaled
        // rather than a saved value.
        editorContext.sceneView.setScaled(!scaled);
    }

    @Override
    public void execute() {
        editorContext.sceneView.setScaled(scaled);
    }
}
