/*
 * Removes either one accessory, found by name and anchor, or a whole piece of furniture found by
 * ID. If no furniture has that ID, or no accessory matches the name and anchor, it logs or throws.
 * When unloadAll is set, the scene tree is rebuilt with this furniture as its only root before the
 * furniture is removed.
 */
package app.editor.commands;

import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.editor.command.Command;
import app.editor.graph.SceneGraph;
import app.editor.logic.context.EditorContext;
import app.editor.logic.context.EditorState;
import app.editor.model.Accessory;
import app.editor.model.Furniture;
import app.editor.ui.events.UnloadEventException;
import app.editor.ui.tree.Node;
import app.editor.ui.tree.NodeTree;
import app.engine.collections.RenderList;

import lombok.SneakyThrows;

/** Command description for removing objects from the editor state. */
public class CmdUnload extends Command {

    public String accessoryName;
    /**
     * Used only together with a non-empty accessoryName to find the accessory.
     */
    public long anchorId;
    public long furnitureId;
    /**
     * Read only on the furniture-removal path, when no accessory name is given.
     */
    public boolean unloadAll;

    public CmdUnload(EditorContext editorContext){
        super(editorContext);
        this.name = "CmdUnload";
        this.undoable = false;
    }

    /**
     * Lombok's SneakyThrows lets the checked exceptions below be thrown without a throws clause.
     */
    @Override
    @SneakyThrows
    public void execute() {
        // The lookup runs first; a missing ID takes the final else branch and throws.
        final Furniture furniture = editorContext.state.findFurniture(furnitureId);
        if (furniture != null) {
            // A null or empty name means the whole furniture is removed rather than one accessory.
            if (accessoryName != null && !accessoryName.isEmpty()) {
                final Accessory accessory = furniture.findAccessory(accessoryName, anchorId);
                if (accessory != null) {
                    // The context unloads the accessory before the accessory's own remove is
                    // called.
                    editorContext.unloadAccessory(furniture, accessory, false);
                    accessory.remove();
                } else {
                    // Logs first, then throws, so the error shows in the app log even if the
                    // exception is caught.
                    Gdx.app.error("Accessory unload error", "No accessory available to be removed from this anchor");
                    throw new UnloadEventException(null, furniture, "No accessory to remove from this anchor");
                }
            } else {
                if(unloadAll) {
                    /* Reset the scene tree to this furniture alone. */
                    final EditorState state = editorContext.state;
                    final SceneGraph sceneGraph = state.sceneGraph;
                    final RenderList<Furniture> renderList = state.renderList;
                    final NodeTree tree = sceneGraph.tree;
                    // Clears each node's parent, item and children links before the list is
                    // emptied.
                    for (Node node : tree.nodes) {
                        node.parent = null;
                        node.item = null;
                        node.children = null;
                    }
                    tree.nodes.clear();
                    tree.roots = null;
                    // New roots list holds only this furniture; it is set on the same tree cleared
                    // above.
                    final RenderList roots = new RenderList<>(furniture);
                    sceneGraph.tree.roots = roots;
                    // Scene center moves to this furniture's centered position before the graph is
                    // rebuilt from the render list.
                    sceneGraph.center.set(furniture.getCenteredPos());
                    sceneGraph.build(sceneGraph.tree, roots, renderList);
                }
                // Runs whether or not unloadAll rebuilt the tree.
                editorContext.removeFurniture(furniture);
            }
        } else {
            // Reported when the ID matches no furniture in the state.
            throw new UnreferencedObjectException("Furniture ID " + furnitureId + " does not exist");
        }
    }

    @Override
    public void undo() {

    }
}
