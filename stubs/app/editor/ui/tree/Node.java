// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): a node of the scene tree.
package app.editor.ui.tree;

import java.util.List;

public class Node {
    public Node parent;
    public Object item;
    public List<Node> children;

    public Node(Node parent, Object item, List<Node> children) {
        this.parent = parent;
        this.item = item;
        this.children = children;
    }
}
