/*
 * Copies new start and end guide values into the shared guide state and, in the first guide mode,
 * rebuilds the guide mesh.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.settings.EditorSettings;
import app.editor.settings.camera.control.capture.GuideState;
import app.engine.graphics.core.util.math.color.Color2;

public class CmdUpdateEditorGuides extends Command {
    /**
     * Final fields: callers fill them through their own setters before execute rather than
     * replacing them.
     */
    public final Color2 startPoints = new Color2();
    public final Color2 endPoints = new Color2();


    public CmdUpdateEditorGuides(EditorContext editorContext) {
        super(editorContext);
    }

    @Override
    public void execute() {
        final GuideState guideState = EditorSettings.getInstance().guideState;
        // Copies values into the guide state's existing objects, so this command's fields can be
        // changed afterward.
        guideState.startGuide.set(startPoints);
        guideState.endGuide.set(endPoints);
        // Only the first guide mode (ordinal 0) refreshes the guide mesh.
        if (guideState.mode.ordinal() == 0) {
            // Invalidate comes before rebuild, so the rebuild works from the new start and end
            // values.
            guideState.mesh.invalidate();
            guideState.mesh.rebuild();
        }
    }

    @Override
    public void undo() {

    }
}
