// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the scene tree of the furniture and their accessories, and its centre.
package app.editor.graph;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import app.editor.model.Accessory;
import app.editor.model.Furniture;
import app.editor.ui.tree.Node;
import app.editor.ui.tree.NodeTree;
import app.engine.collections.RenderList;

public class SceneGraph {
    public final NodeTree tree = new NodeTree();
    public final Vector3 center = new Vector3();

    /** Builds [tree] from the furniture [roots] down to their accessories; [list] is left holding the roots, what is drawn. */
    public void build(NodeTree tree, RenderList<Furniture> roots, RenderList<Furniture> list) {
        list.clear();
        for (Furniture furniture : roots) {
            final Node node = new Node(null, furniture, new ArrayList<>());
            tree.nodes.add(node);
            for (Accessory accessory : furniture.accessories) {
                final Node child = new Node(node, accessory, new ArrayList<>());
                node.children.add(child);
                tree.nodes.add(child);
            }
            list.add(furniture);
        }
    }
}
