/*
 * Stores a default pose on the editor context class and applies it at once to the loaded scene
 * model, if any.
 */
package app.editor.commands;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.scene.SceneManager;
import app.editor.scene.SceneModel;

public class CmdSetDefaultPose extends Command {
    public SceneModel.Pose pose;

    public CmdSetDefaultPose(EditorContext editorContext) {
        super(editorContext);
    }

    @Override
    public void execute() {
        // Static assignment happens first and always, even when no scene manager or model exists
        // yet.
        EditorContext.defaultPose = pose;
        final SceneManager sceneManager = editorContext.sceneManager;
        // Both null checks are needed: without a manager or a scene model the pose is only stored.
        if (sceneManager != null) {
            final SceneModel sceneModel = sceneManager.sceneModel;
            if (sceneModel != null) {
                sceneModel.applyPose(pose);
            }
        }
    }

    @Override
    public void undo() {
    }
}
