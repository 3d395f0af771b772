/*
 * Acts as the per-node component for StencilPass, holding one StencilEntry per SelectionGroup, all
 * created in the constructor. An entry names its node, lists the part ids to draw and carries a
 * drawn flag. clearGroup takes an entry out of the owner pass's list for that group and resets it.
 */
package scene.selection.stencil;

import app.engine.collections.RenderList;
import app.engine.graphics.core.world.SceneGraph.Component.NodeComponent;
import app.engine.graphics.core.world.scene.SceneNode;
import scene.selection.stencil.SelectionConstants.SelectionGroup;

import java.util.EnumMap;

/**
 * {@link StencilPass} 挂在每个节点上的数据，按选择组保存一个条目。
 */
public class StencilState extends NodeComponent<SceneNode, StencilPass> {

    public final EnumMap<SelectionGroup, StencilEntry> stateByGroup = new EnumMap<>(SelectionGroup.class);

    /**
     * @see #clearGroup(SelectionGroup)
     */
    public boolean drawEnabled = true;

    public StencilState(StencilPass owner, SceneNode node) {
        super(owner, node);
        SelectionGroup[] groups = SelectionGroup.values();
        for (SelectionGroup group : groups) {
            // Every entry for this node shares the same node reference.
            stateByGroup.put(group, new StencilEntry(node));
        }
    }

    public void clearGroup(SelectionGroup group) {
        StencilEntry entry = stateByGroup.get(group);
        // detach calls this for every group, including groups whose list never held this entry.
        owner.stateByGroup.get(group).remove(entry);
        entry.drawn = false;
        entry.pendingIds.clear();
    }

    public static class StencilEntry {

        /**
         * Part ids passed to drawParts in StencilPass's first two draws, and emptied by
         * clearGroup.
         */
        public final RenderList<String> pendingIds = new RenderList<>(16);

        public final SceneNode node;
        /**
         * Read by StencilPass's third draw to skip the node; clearGroup resets it to false.
         */
        public boolean         drawn;

        public StencilEntry(SceneNode node) {
            this.node = node;
        }
    }

}
