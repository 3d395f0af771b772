/*
 * Holds a set of nodes and, while the set is non-empty, draws each member whose selected flag is
 * true with a shared selection-shader binding. The draws run under stencilFunc(0, 1) with color
 * writes, depth test, culling and blending off. Attach puts a SceneOutlineState on the node, and
 * detach removes the node from the set.
 */
package scene.selection.outline;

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
import scene.selection.stencil.SelectionConstants;

import java.util.Collection;
import java.util.HashSet;

/**
 * 在模板测试下绘制 {@link #selectedNodes} 中 selected 为 true 的节点（不写颜色）。
 */
public class SceneOutlinePass extends RenderPass {

    /**
     * Unlike GroupOutlinePass, this binding is built without a stencil key.
     */
    public static final ShaderBinding groupState = new ShaderBinding(ShaderType.SELECTION_SHADER);

    /** 所有选中项 */
    public final Collection<SceneNode> selectedNodes = new HashSet<>();

    public SceneOutlinePass(RenderPipeline parent) {
        super(parent);
    }

    @Override
    public void render(RenderList<SceneNode> list, RenderContext renderContext, boolean translucent) {

        // An empty set skips every state change below.
        if (selectedNodes.isEmpty()) {
            return;
        }

        renderState.useContext(renderContext);

        renderState.beginDraw();
        // Set right after beginDraw, so it applies to every draw in the loop below.
        renderState.stencilFunc(0, 1);

        renderState.colorMask(false, false,
            false, false);

        renderState.disableDepthTest();

        renderState.disableCulling();

        renderState.disableBlend();
        ((StateValue.Value) SelectionConstants.stencilWriteState).value = Boolean.FALSE;

        for (SceneNode node : selectedNodes) {
            // Membership alone does not draw. A node left in the set with selected false is
            // skipped, though the state changes above are still made.
            if (!node.selected) {
                continue;
            }
            this.renderState.draw(node.renderable, groupState);
        }

        renderState.endDraw();
        renderState.colorMask(true, true, true, true);
        // The mask is restored to full before restore, as in GroupOutlinePass.
        renderState.restore();
    }

    @Override
    public void detach(NodeEvent event) {
        // Uses the owner and node captured by the component at attach. If the node was never in
        // the set, remove simply returns false.
        SceneOutlineState data = (SceneOutlineState) ((SceneNode) event).components.get(SceneOutlinePass.class);

        data.owner.selectedNodes.remove(data.node);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void afterRender(RenderList<SceneNode> list, RenderContext context, boolean translucent) {

    }

    @Override
    public void attach(NodeEvent event) {
        SceneNode node = ((SceneNode) event);

        SceneOutlineState nodeState = new SceneOutlineState(this, node);
        node.components.put(SceneOutlinePass.class, nodeState);
    }

    /**
     * Carries no data; detach only needs it to reach its owner and node.
     */
    public static class SceneOutlineState extends NodeComponent<SceneNode, SceneOutlinePass> {

        public SceneOutlineState(SceneOutlinePass owner, SceneNode node) {
            super(owner, node);
        }

    }
}
