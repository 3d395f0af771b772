// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): what the scene holds (the furniture, drawn in the
// render list, and the scene tree), the white page's size and the interaction settings.
package app.editor.logic.context;

import com.badlogic.gdx.math.Vector2;

import app.editor.graph.SceneGraph;
import app.editor.model.Furniture;
import app.engine.collections.RenderList;

public class EditorState {
    public final RenderList<Furniture> renderList = new RenderList<>();
    public final SceneGraph sceneGraph = new SceneGraph();
    public final Vector2 pageSize = new Vector2();
    public final Interaction interaction = new Interaction();
    public final Selector selector = new Selector();

    public static class Interaction {
        public boolean draggable = true;
    }

    public static class Selector {
        public boolean multiSelection;
    }

    /** The furniture whose scene id is [id], or null. */
    public Furniture findFurniture(long id) {
        for (Furniture furniture : renderList) {
            if (furniture.sceneId == id) {
                return furniture;
            }
        }
        return null;
    }
}
