// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the scene tree, its nodes and its roots.
package app.editor.ui.tree;

import java.util.ArrayList;
import java.util.List;

import app.engine.collections.RenderList;

public class NodeTree {
    public final List<Node> nodes = new ArrayList<>();
    public RenderList roots;
}
