// Stand-in for the 3D editor runtime, the engine side that app.editor.commands act on. The
// engine (libGDX drawing) is not rebuilt: the context keeps the data that the commands set and
// read (the furniture held, the selection, the mode, the POIs, the white page, the captures) so
// that each command's effect can be read. An engine hands a command to run(Command).
package app.editor.logic.context;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.List;

import app.client.core.ui.base.toolbar.config.DisplayConfiguration;
import app.core.Scene;
import app.editor.command.Command;
import app.editor.data.Capture;
import app.editor.logic.mode.ModeController;
import app.editor.logic.poi.PoiManager;
import app.editor.model.Accessory;
import app.editor.model.Furniture;
import app.editor.scene.SceneManager;
import app.editor.scene.SceneModel;
import app.editor.scene.SceneView;
import app.editor.settings.camera.control.capture.CaptureListener;
import app.engine.graphics.core.world.scene.RenderPipeline;

public class EditorContext {
    /** The pose that each scene model takes when made. */
    public static SceneModel.Pose defaultPose;

    public final EditorState state = new EditorState();
    public final ModeController modeController = new ModeController();
    public final List<CaptureListener> captureListeners = new ArrayList<>();
    public final ArSession arSession = new ArSession();
    public final PoiManager poiManager = new PoiManager();
    public final SceneView sceneView = new SceneView();
    public final SceneManager sceneManager = new SceneManager();
    public final SelectionManager selectionManager = new SelectionManager();
    public final RenderPipeline renderPipeline = new RenderPipeline();
    public final WhitePage whitePage = new WhitePage();
    public final EditorSession editorSession = new EditorSession();
    /** The mask applied over the frozen picture. */
    public Pixmap mask;

    public EditorContext() {
        // A capture taken or given becomes the frame's capture, which CmdUpEditorGetResult hands out.
        captureListeners.add(new CaptureListener() {
            @Override
            public void onFreezeCapture(Capture capture) {
                renderPipeline.frameOutput.capture = capture;
            }

            @Override
            public void onPoseCaptured(Capture capture) {
                renderPipeline.frameOutput.capture = capture;
            }
        });
    }

    /** Runs [command], which was made on this context. */
    public void run(Command command) {
        command.execute();
    }

    public void configurePoi(long furnitureId, long anchorId, boolean visible, boolean configured, DisplayConfiguration display) {
        poiManager.configure(furnitureId, anchorId, visible, configured, display);
    }

    /** Applies [mask] to the frozen picture; false when the mode has none. */
    public boolean applyMask(Pixmap mask) {
        if (!modeController.currentMode.hasBackgroundCapture()) {
            return false;
        }
        this.mask = mask;
        return true;
    }

    /** Lets go of [accessory] before it leaves [furniture]: it leaves the selection unless [keepSelected]. */
    public void unloadAccessory(Furniture furniture, Accessory accessory, boolean keepSelected) {
        if (!keepSelected) {
            selectionManager.selected.remove(accessory);
        }
    }

    public void removeFurniture(Furniture furniture) {
        state.renderList.removeValue(furniture, true);
        selectionManager.selected.remove(furniture);
        for (Accessory accessory : furniture.accessories) {
            selectionManager.selected.remove(accessory);
        }
    }

    /** Whether the AR camera follows the device (the AR and tracking modes). */
    public class ArSession {
        public boolean isFollowing() {
            return modeController.currentMode == ModeController.Mode.AR
                    || modeController.currentMode == ModeController.Mode.TRACKING;
        }
    }

    public class SelectionManager {
        public final List<Object> selected = new ArrayList<>();

        /** Selects the items of [selection] (none when null): they replace the selection, or join it with multi-selection. */
        public void select(app.editor.ui.selection.Selection selection) {
            if (!state.selector.multiSelection) {
                selected.clear();
            }
            if (selection != null) {
                selected.addAll(selection.items);
            }
        }
    }

    /** The white page behind the furniture: its picture and the page it shows. */
    public static class WhitePage {
        public Pixmap pixmap;
        public String pageName;

        public void setPixmap(Pixmap pixmap) {
            this.pixmap = pixmap;
        }

        public void load(String pageName) {
            this.pageName = pageName;
        }
    }

    /** The editing session: its scene, whose loader unloads everything. */
    public class EditorSession {
        public final Scene scene = new Scene(() -> {
            state.renderList.clear();
            state.sceneGraph.tree.nodes.clear();
            state.sceneGraph.tree.roots = null;
            selectionManager.selected.clear();
            sceneManager.sceneModel = null;
        });

        /** Back to an empty session: nothing loaded, no POI, no white page. */
        public void reset() {
            scene.loader.clear();
            poiManager.pois.clear();
            poiManager.setFocus(poiManager.homeTarget);
            whitePage.pixmap = null;
            whitePage.pageName = null;
        }
    }
}
