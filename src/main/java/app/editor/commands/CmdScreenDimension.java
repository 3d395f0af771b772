/*
 * Pushes new screen, scene and point-of-interest bounds into the POI manager and moves the info
 * panel to match. Active bounds follow the POI area unless a POI is focused, and a visible info
 * panel is updated at once.
 */
package app.editor.commands;

import com.badlogic.gdx.math.Rectangle;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.logic.poi.PoiManager;
import app.editor.scene.SceneView;
import app.editor.ui.InfoPanel;

public class CmdScreenDimension extends Command {
    public Rectangle screenBounds;
    public Rectangle sceneBounds;
    public Rectangle poiBounds;

    public CmdScreenDimension(EditorContext editorContext) {
        super(editorContext);
        name = "Screen Dimension";
    }

    @Override
    public void execute() {
        final PoiManager poiManager = editorContext.poiManager;
        // Plain field assignments, so the manager keeps the caller's Rectangle objects, not
        // copies.
        poiManager.screenBounds = screenBounds;
        poiManager.sceneBounds = sceneBounds;
        poiManager.poiBounds = poiBounds;
        // While a POI is focused its active bounds are kept; otherwise they follow the new POI
        // area.
        if (poiManager.focusState != PoiManager.FocusState.POI_FOCUS) {
            // Rectangle.set copies the values, so later changes to poiBounds do not move
            // activeBounds.
            poiManager.activeBounds.set(poiBounds);
        }
        final SceneView sceneView = editorContext.sceneView;
        final InfoPanel infoPanel = sceneView.infoPanel;
        if (infoPanel != null) {
            // Keep the info panel just above the POI area.
            infoPanel.topY = poiBounds.y + 20.0F;
            // Hidden panels only get the new topY; a visible one is updated now, with a null
            // argument, to show it.
            if (infoPanel.getVisibility()) {
                sceneView.infoPanel.update(null);
            }
        }
    }

    @Override
    public void undo() {

    }
}
