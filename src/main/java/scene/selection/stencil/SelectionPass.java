/*
 * Tracks selected nodes and redraws them after the main scene pass. render only scans the frame's
 * list to set hasSelected, while afterRender does the drawing. afterRender takes nodes from
 * selectedNodes rather than the list, and draws only those whose selected flag is true and whose
 * binding uses the scene shader. Each node gets a SelectionState on attach and is dropped from the
 * set on detach, and the shared depthWriteState and stencilWriteState flags are toggled around the
 * draws.
 */
package scene.selection.stencil;

import app.core.client.viewer.scene.services.platform.runtime.context.LazyFactory;
import app.engine.collections.RenderList;
import app.engine.graphics.core.render.gl.RenderContext;
import app.engine.graphics.core.render.gl.state.RenderState.ShaderBinding;
import app.engine.graphics.core.render.gl.state.RenderState.ShaderType;
import app.engine.graphics.core.render.gl.state.StateValue;
import app.engine.graphics.core.world.SceneGraph.Component.NodeComponent;
import app.engine.graphics.core.world.SceneGraph.NodeEvent;
import app.engine.graphics.core.world.scene.RenderPipeline;
import app.engine.graphics.core.world.scene.RenderPipeline.RenderPass;
import app.engine.graphics.core.world.scene.SceneNode;

import java.util.Collection;
import java.util.HashSet;

public class SelectionPass extends RenderPass {

    public static final ShaderBinding selectionState = new ShaderBinding(ShaderType.SELECTION_SHADER);

    /** 所有选中项 */
    public final Collection<SceneNode> selectedNodes = new HashSet<>();

    /**
     * Recomputed on every render call; it is true when at least one node in that frame's list has
     * selected set.
     */
    public boolean hasSelected;

    public boolean enabled = true;

    public SelectionPass(RenderPipeline parent) {
        super(parent);
    }

    /**
     * @see #afterRender(RenderList, RenderContext, boolean)
     */
    @Override
    public void render(RenderList<SceneNode> list, RenderContext renderContext, boolean translucent) {
        // Reset first so that a frame with no selected nodes, or an empty list, reports false.
        hasSelected = false;
        for (SceneNode node : list) {
            hasSelected |= node.selected;
        }
    }

    @Override
    public void detach(NodeEvent event) {
        // Uses the owner and node captured at attach; a node that was never in the set leaves it
        // unchanged.
        SelectionState data = (SelectionState) ((SceneNode) event).components.get(SelectionPass.class);

        data.owner.selectedNodes.remove(data.node);
    }

    /**
     * 只绘制使用 SCENE_SHADER 的已选中节点，颜色写入仅保留 alpha。
     */
    @Override
    public void afterRender(RenderList<SceneNode> list, RenderContext context, boolean isSketch) {

        // A false enabled switch, an empty set or the LazyFactory.disabled flag below each skip
        // every state change.
        if (!enabled || selectedNodes.isEmpty()) {
            return;
        }

        if (LazyFactory.disabled) {
            return;
        }

        renderState.useContext(context);

        ((StateValue.Value) SelectionConstants.depthWriteState).value = Boolean.FALSE;
        ((StateValue.Value) SelectionConstants.stencilWriteState).value = Boolean.FALSE;

        // Only alpha stays writable, so these draws can change the target's alpha but not its RGB.
        renderState.colorMask(false, false, false,
            true);

        renderState.disableBlend();
        renderState.beginDraw();

        for (SceneNode node : selectedNodes) {
            if (!node.selected)
                continue;
            // Nodes bound to any other shader type are skipped even when selected.
            if (node.getShaderBinding()
                .type !=
                ShaderType.SCENE_SHADER)
                continue;
            this.renderState.draw(node.renderable, selectionState);
        }
        this.renderState.endDraw();
        renderState.restore();
        ((StateValue.Value) SelectionConstants.depthWriteState).value = Boolean.TRUE;

        renderState.colorMask(true, true, true, true);
    }

    @Override
    public void attach(NodeEvent event) {
        SceneNode node = ((SceneNode) event);

        SelectionState nodeState = new SelectionState(this, node);
        node.components.put(SelectionPass.class, nodeState);
    }

    @Override
    public void dispose() {

    }

    /**
     * @see SelectionPass
     */
    public static class SelectionState extends NodeComponent<SceneNode, SelectionPass> {

        public SelectionState(SelectionPass owner, SceneNode node) {
            super(owner, node);
        }

    }

}
