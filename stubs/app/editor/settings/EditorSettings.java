// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the editor-wide settings.
package app.editor.settings;

import app.editor.settings.camera.control.capture.GuideState;
import app.engine.graphics.core.render.gl.state.StateValue;
import scene.selection.stencil.SelectionConstants;

public class EditorSettings {
    private static final EditorSettings instance = new EditorSettings();

    public NavigationMode navigationMode = NavigationMode.ORBIT;
    public final GuideState guideState = new GuideState();

    public enum NavigationMode { ORBIT, WALK }

    public static EditorSettings getInstance() {
        return instance;
    }

    /** How the selection is highlighted (SelectionConstants.modeState). */
    @SuppressWarnings("unchecked")
    public static void setRenderMode(SelectionConstants.SelectionMode mode) {
        ((StateValue.Value<SelectionConstants.SelectionMode>) SelectionConstants.modeState).value = mode;
    }
}
