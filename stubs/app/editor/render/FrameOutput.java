// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): what a frame gives out, the capture it holds and whom to hand it to.
package app.editor.render;

import app.editor.data.Capture;

public class FrameOutput {
    public Callback callback;
    public Capture capture;

    public interface Callback {
        void onResult(Capture capture);
    }
}
