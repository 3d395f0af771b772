// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the points of interest that the host configured, which one holds
// the focus, and the screen areas of the view (screen, scene, POI area, and the one in use).
package app.editor.logic.poi;

import com.badlogic.gdx.math.Rectangle;

import java.util.HashMap;
import java.util.Map;

import app.client.core.ui.base.toolbar.config.DisplayConfiguration;

public class PoiManager {
    public final Map<String, Poi> pois = new HashMap<>();
    public Rectangle screenBounds;
    public Rectangle sceneBounds;
    public Rectangle poiBounds;
    public final Rectangle activeBounds = new Rectangle();
    /** The focus when no POI holds it: the whole scene. */
    public final Object homeTarget = "home";
    public Object focus = homeTarget;
    public FocusState focusState = FocusState.HOME;

    public enum FocusState { HOME, POI_FOCUS }

    /** A POI at the anchor [anchorId] of the furniture [furnitureId]. */
    public static class Poi {
        public final long furnitureId;
        public final long anchorId;
        public boolean visible;
        public boolean configured;
        public DisplayConfiguration display;

        Poi(long furnitureId, long anchorId) {
            this.furnitureId = furnitureId;
            this.anchorId = anchorId;
        }
    }

    public Poi configure(long furnitureId, long anchorId, boolean visible, boolean configured, DisplayConfiguration display) {
        final Poi poi = pois.computeIfAbsent(furnitureId + "/" + anchorId, key -> new Poi(furnitureId, anchorId));
        poi.visible = visible;
        poi.configured = configured;
        poi.display = display;
        return poi;
    }

    public boolean isFocused() {
        return focusState == FocusState.POI_FOCUS;
    }

    /** The focus can move to [next] unless it is there already. */
    public boolean canUnfocus(Object next) {
        return focus != (next != null ? next : homeTarget);
    }

    public void setFocus(Object target) {
        focus = target != null ? target : homeTarget;
        focusState = focus == homeTarget ? FocusState.HOME : FocusState.POI_FOCUS;
        if (focusState == FocusState.HOME && poiBounds != null) {
            activeBounds.set(poiBounds);
        }
    }
}
