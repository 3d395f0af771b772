/*
 * Sets whether objects can be dragged in the editor's interaction state.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;

public class CmdSetDraggable extends Command {

	public boolean draggable;

	public CmdSetDraggable(EditorContext editorContext) {
		super(editorContext);
	}

	@Override
	public void execute() {
		// Direct write to shared state; undo leaves it as set.
		editorContext.state.interaction.draggable = draggable;
	}

	@Override
	public void undo() {

	}
}
