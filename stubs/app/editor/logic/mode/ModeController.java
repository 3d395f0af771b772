// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the editor's current mode and who is told of a switch
// (app.editor.commands.CmdSwitchMode runs the switch).
package app.editor.logic.mode;

import java.util.ArrayList;
import java.util.List;

public class ModeController {
    public Mode currentMode = Mode.NONE;
    public final List<ModeListener> listeners = new ArrayList<>();

    /** The editor's modes, named as the app's Mode3d; the freezes and the photo editors work on a captured picture. */
    public enum Mode {
        NONE(false),
        TRACKING(false),
        AR(false),
        ERASER(false),
        FREEZE(true),
        FREEZE_PRECOMPUTED(true),
        FREEZE_WHITE_PAGE(true),
        LINE_EDITOR(true),
        MASK_EDITOR(true),
        VERTICALITY(true),
        VIEWER(false),
        WHITEPAGE_CAMERA(false),
        WHITEPAGE_EDITOR(false);

        private final boolean backgroundCapture;

        Mode(boolean backgroundCapture) {
            this.backgroundCapture = backgroundCapture;
        }

        public boolean hasBackgroundCapture() {
            return backgroundCapture;
        }
    }
}
