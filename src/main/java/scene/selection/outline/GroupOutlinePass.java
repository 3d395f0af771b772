/*
 * Keeps a set of selected scene nodes and, while the set is non-empty, draws each of them with a
 * shared selection-shader binding that carries this pass's stencil key. These draws run with color
 * writes, depth test, culling and blending off. Each node gets a GroupOutlineState component on
 * attach. Its select and deselect calls add the node to or remove it from the pass's set and
 * adjust stencil bits on the node's own binding. Detach deselects the node before stripping its
 * outline bits, and the shared stencilWriteState flag is set false before drawing.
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
 * <pre>
 * 以 {@link #STENCIL_KEY} 绘制 {@link #selectedNodes} 中的 {@link SceneNode}（不写颜色）。
 *
 * @see GroupOutlineState
 * </pre>
 */
public class GroupOutlinePass extends RenderPass {

    /**
     * Allocated once when the class loads, so every instance shares one key, and groupState below
     * is built with that same key.
     */
    public static final int     STENCIL_KEY  = RenderPipeline.allocateStencilKey();
    public static final ShaderBinding groupState = new ShaderBinding(ShaderType.SELECTION_SHADER, STENCIL_KEY,
        0);

    /** 所有选中项 */
    public final Collection<SceneNode> selectedNodes = new HashSet<>();

    public GroupOutlinePass(RenderPipeline parent) {
        super(parent);
        // Tags the shared static binding used by render with the key; because the binding is
        // static, this runs once per pass constructed.
        groupState.addStencilBits(STENCIL_KEY, 0);
    }

    @Override
    public void render(RenderList<SceneNode> list, RenderContext renderContext, boolean translucent) {

        // An empty set skips every state change, so the context is left exactly as the caller had
        // it.
        if (selectedNodes.isEmpty()) {
            return;
        }

        renderState.useContext(renderContext);
        this.renderState.beginDraw();
        renderState.colorMask(false, false,
            false, false);

        renderState.disableDepthTest();

        renderState.disableCulling();

        // The shared stencilWriteState flag is cleared next, before any node is drawn.
        renderState.disableBlend();
        ((StateValue.Value) SelectionConstants.stencilWriteState).value = Boolean.FALSE;

        // HashSet iteration order is unspecified, which does not matter here because the color
        // mask is all false.
        for (SceneNode node : selectedNodes) {
            this.renderState.draw(node.renderable, groupState);
        }

        renderState.endDraw();
        // Color writes are turned back on before restore, leaving later passes with a full mask.
        renderState.colorMask(true, true, true, true);
        renderState.restore();
    }

    @Override
    public void detach(NodeEvent event) {
        // Expects attach to have stored a GroupOutlineState under this class key. deselect runs
        // first so that removeOutline, which only acts on nodes outside the set, strips the (key,
        // key) bits.
        GroupOutlineState data = (GroupOutlineState) ((SceneNode) event).components.get(GroupOutlinePass.class);
        data.deselect();
        data.removeOutline();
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

        GroupOutlineState nodeState = new GroupOutlineState(this, node);
        node.components.put(GroupOutlinePass.class, nodeState);
    }

    /**
     * 维护节点在 {@link #selectedNodes} 中的状态及其模板位。
     */
    public static class GroupOutlineState extends NodeComponent<SceneNode, GroupOutlinePass> {

        public GroupOutlineState(GroupOutlinePass owner, SceneNode node) {
            super(owner, node);
        }

        /**
         * Adds the (key, key) bits only while the node is not selected, so a selected node carries
         * just the (key, 0) bits that select added.
         */
        public void applyOutline() {
            if (!owner.selectedNodes.contains(node)) {
                node.getShaderBinding().addStencilBits(STENCIL_KEY, STENCIL_KEY);
            }
        }

        /**
         * Mirrors applyOutline and is likewise a no-op for a node in the set.
         */
        public void removeOutline() {
            if (!owner.selectedNodes.contains(node)) {
                node.getShaderBinding().removeStencilBits(STENCIL_KEY, STENCIL_KEY);
            }
        }

        /**
         * @see #deselect()
         */
        public void select() {
            // Bits are added only when the node was not yet in the set, so a repeated select is
            // a no-op.
            if (owner.selectedNodes.add(node)) {
                node.getShaderBinding().addStencilBits(STENCIL_KEY, 0);
            }
        }

        /**
         * @see #select()
         */
        public void deselect() {
            // remove returns false for a node that is not in the set, so a repeated deselect
            // leaves the bits alone and each removal pairs with one earlier select.
            if (owner.selectedNodes.remove(node)) {
                node.getShaderBinding().removeStencilBits(STENCIL_KEY, 0);
            }
        }

    }

}
