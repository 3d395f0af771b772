/*
 * Sends a caller-supplied capture to every registered capture listener, but only while the current
 * editor mode has a background capture.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.data.Capture;
import app.editor.logic.context.EditorContext;
import app.editor.settings.camera.control.capture.CaptureListener;

public class CmdApplyFreezeCapture extends Command {
    /**
     * Set by the caller before execute; it is passed to each listener as is, so a null here
     * reaches every listener as null.
     */
    public Capture capture;

    public CmdApplyFreezeCapture(EditorContext editorContext) {
        super(editorContext);
    }

    @Override
    public void execute() {
        // The mode check runs before the loop, so in a wrong mode no listener is notified at all.
        if(!editorContext.modeController.currentMode.hasBackgroundCapture()) {
            throw new RuntimeException("Not in Freeze mode");
        }
        for (CaptureListener listener : editorContext.captureListeners) {
            listener.onFreezeCapture(capture);
        }
    }

    @Override
    public void undo() {

    }
}
