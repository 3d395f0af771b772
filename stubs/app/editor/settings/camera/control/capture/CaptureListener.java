// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): told of each capture that the editor takes or is given.
package app.editor.settings.camera.control.capture;

import app.editor.data.Capture;

public interface CaptureListener {
    void onFreezeCapture(Capture capture);

    void onPoseCaptured(Capture capture);
}
