/*
 * Runs a mode change through all mode listeners in three passes, then records the new mode. Every
 * beforeSwitch runs before any switchMode, and every switchMode before any afterSwitch.
 */
package app.editor.commands;

import app.core.Scene;
import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.logic.mode.ModeController;
import app.editor.logic.mode.ModeListener;

/** Switch to a new mode. */
public class CmdSwitchMode extends Command {

    public ModeController.Mode targetMode;
    public Scene scene;

    public CmdSwitchMode(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdSwitchMode";
        this.undoable = false;
    }

    @Override
    public void execute() {
        final ModeController modeController = editorContext.modeController;
        // Listeners get currentMode as the old mode in all three passes, since it changes only
        // after the last loop.
        for (ModeListener listener : modeController.listeners) {
            listener.beforeSwitch(modeController.currentMode, targetMode);
        }
        for (ModeListener listener : modeController.listeners) {
            listener.switchMode(modeController.currentMode, targetMode, scene);
        }
        for (ModeListener listener : modeController.listeners) {
            listener.afterSwitch(modeController.currentMode, targetMode);
        }
        // Set last, so a listener that throws leaves currentMode at the old mode.
        modeController.currentMode = targetMode;
    }

    @Override
    public String toString() {
        // Gives the superclass text followed by " [", the mode name and " ]"; a null targetMode
        // throws here.
        return new StringBuilder(100)
                .append(super.toString())
                .append(" [").append(targetMode.name())
                .append(" ]")
                .toString();
    }

    @Override
    public void undo() {

    }
}
