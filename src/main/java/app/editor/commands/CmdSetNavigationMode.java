/*
 * Sets the navigation mode on the editor settings singleton.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.settings.EditorSettings;

public class CmdSetNavigationMode extends Command {

	public EditorSettings.NavigationMode mode;

	public CmdSetNavigationMode(EditorContext editorContext) {
		super(editorContext);
	}

	@Override
	public void execute() {
		// Written on the shared settings instance, so it applies beyond this command's context.
		EditorSettings.getInstance().navigationMode = mode;
	}

	@Override
	public void undo() {

	}
}
