/*
 * Hands the render pipeline's current frame capture, as a new Capture built from it, to the frame
 * output's result callback.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.data.Capture;
import app.editor.logic.context.EditorContext;
import app.editor.render.FrameOutput;

/**
 *  Sends a copy of the current capture to the result callback.
 */
public class CmdUpEditorGetResult extends Command {

    public CmdUpEditorGetResult(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdUpEditorGetResult";
    }

    @Override
    public void execute() {
        FrameOutput frameOutput = editorContext.renderPipeline.frameOutput;
        // If either the callback or the capture is missing, nothing is sent and no error is
        // raised.
        if(frameOutput.callback != null && frameOutput.capture != null) {
            frameOutput.callback.onResult(new Capture(frameOutput.capture));
        }
    }

    @Override
    public void undo() {

    }
}
