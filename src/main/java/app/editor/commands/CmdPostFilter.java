/*
 * Switches the selection render mode between framebuffer and box rendering.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.settings.EditorSettings;
import scene.selection.stencil.SelectionConstants;
import app.engine.graphics.core.render.gl.state.StateValue;

public class CmdPostFilter extends Command {
	public boolean framebufferMode = false;

    public CmdPostFilter(EditorContext editorContext) {
		super(editorContext);
		this.name = "CmdPostFilter";
	}


	@Override
	public void execute() {
		// True always forces framebuffer mode, whatever the current mode.
		if(framebufferMode) {
			EditorSettings.setRenderMode(SelectionConstants.SelectionMode.FRAMEBUFFER_MODE);
		} else {
			// The cast assumes modeState is a StateValue.Value.
			if (((StateValue.Value) SelectionConstants.modeState).value == SelectionConstants.SelectionMode.FRAMEBUFFER_MODE) {
				// With false, box mode is set only when framebuffer mode is active; any other
				// current mode is left untouched.
				EditorSettings.setRenderMode(SelectionConstants.SelectionMode.BOX_MODE);
			}
		}
	}

	@Override
	public void undo() {

	}
}
