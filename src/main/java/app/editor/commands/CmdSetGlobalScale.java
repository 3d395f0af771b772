/*
 * Sets the scene model's global scale, a static value used across scene models.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.scene.SceneModel;

public class CmdSetGlobalScale extends Command {

	public float scale;

 	public CmdSetGlobalScale(EditorContext editorContext) {
		super(editorContext);
	}

	@Override
	public void execute() {
			// Static write, so every SceneModel sees the new scale, not only this context's.
			SceneModel.globalScale = scale;
	}

	@Override
	public void undo() {

	}
}
