// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): told of a mode switch, in three passes.
package app.editor.logic.mode;

import app.core.Scene;

public interface ModeListener {
    void beforeSwitch(ModeController.Mode from, ModeController.Mode to);

    void switchMode(ModeController.Mode from, ModeController.Mode to, Scene scene);

    void afterSwitch(ModeController.Mode from, ModeController.Mode to);
}
