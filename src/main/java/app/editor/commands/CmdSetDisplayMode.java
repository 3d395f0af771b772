/*
 * Sets the scene view's display mode from the value given by the caller.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.scene.SceneDisplay;
import app.editor.scene.SceneView;

public class CmdSetDisplayMode extends Command {

    public SceneDisplay.Mode displayMode;

    public CmdSetDisplayMode(EditorContext editorContext) {
        super(editorContext);
    }

    @Override
    public void execute() {
        final SceneView sceneView = editorContext.sceneView;
        // With no scene view yet, the mode is dropped and not stored anywhere.
        if (sceneView != null) {
            sceneView.displayMode = displayMode;
        }
    }

    @Override
    public void undo() {

    }
}
