/*
 * Creates a fresh capture and hands it to every capture listener, only while the AR session is
 * following; the command is marked as not undoable.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.data.Capture;
import app.editor.logic.context.EditorContext;
import app.editor.settings.camera.control.capture.CaptureListener;

public class CmdCapturePose extends Command {
    public CmdCapturePose(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdCapturePose";
        // With this false, undo is left empty on purpose.
        this.undoable = false;
    }

    @Override
    public void execute() {
        // Throws before the capture is created, so no listener is notified outside AR following.
        if(!editorContext.arSession.isFollowing()) {
            throw new RuntimeException("Not in AR Following mode");
        }
        // One new Capture instance is shared by all listeners, so changes one listener makes are
        // seen by the ones after it.
        final Capture capture = new Capture();
        for (CaptureListener listener : editorContext.captureListeners) {
            listener.onPoseCaptured(capture);
        }
    }

    @Override
    public void undo() {
        /* undoable flag is false. */
    }
}
