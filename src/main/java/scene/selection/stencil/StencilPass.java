/*
 * Draws selection highlights group by group after the main render. For each SelectionGroup it
 * publishes the group in SELECTION_GROUP_STATE and, if that group's entry list is non-empty, runs
 * three draws. The first draws the listed parts with color off, and the second draws them again
 * with color and blending on after swapping their stencil bits. The third draws each selected node
 * in the frame list whose entry is not marked drawn, after which the per-group bits are removed
 * from every list node. StencilState components added on attach own the entries, and detach clears
 * them from these lists.
 */
package scene.selection.stencil;

import app.core.client.viewer.scene.services.platform.runtime.context.LazyFactory;
import app.engine.collections.RenderList;
import app.engine.graphics.core.render.gl.RenderContext;
import app.engine.graphics.core.render.gl.state.RenderState.ShaderType;
import app.engine.graphics.core.render.gl.state.StateValue;
import app.engine.graphics.core.world.SceneGraph.NodeEvent;
import app.engine.graphics.core.world.scene.RenderPipeline;
import app.engine.graphics.core.world.scene.RenderPipeline.RenderPass;
import app.engine.graphics.core.world.scene.SceneNode;
import scene.selection.stencil.SelectionConstants.SelectionGroup;
import scene.selection.stencil.StencilState.StencilEntry;

import java.util.EnumMap;

/**
 * 按选择组把节点写入模板缓冲并绘制。
 *
 * @see #afterRender(RenderList, RenderContext, boolean)
 * @see #detach(NodeEvent)
 */
public class StencilPass extends RenderPass {

    /**
     * 每个选择组待绘制的条目
     */
    public final EnumMap<SelectionGroup, RenderList<StencilEntry>> stateByGroup     = new EnumMap<>(SelectionGroup.class);

    /**
     * Checked only in afterRender; when false, nothing is drawn.
     */
    public boolean enabled = true;

    public StencilPass(RenderPipeline parent) {
        super(parent);

        // Every declared group gets a list with initial capacity 16, so the get(group) call in
        // afterRender finds a list for each group.
        SelectionGroup[] groups = SelectionGroup.values();
        for (int i = 0, len = groups.length; i < len; i++) {
            stateByGroup.put(SelectionGroup.values()[i], new RenderList<>(16));
        }
    }

    @Override
    public void detach(NodeEvent event) {
        // Clears the node's entry for each group, which also removes that entry from this pass's
        // list for the group.
        StencilState data = (StencilState) ((SceneNode) event).components.get(StencilPass.class);
        int grpLen = SelectionGroup.values().length;
        // 清理缓存
        for (int i = 0; i < grpLen; i++) {
            data.clearGroup(SelectionGroup.values()[i]);
        }
    }

    /**
     * Intentionally empty; all drawing happens in afterRender.
     */
    @Override
    public void render(RenderList<SceneNode> list, RenderContext context, boolean translucent) {

    }

    @Override
    public void afterRender(RenderList<SceneNode> list, RenderContext context, boolean translucent) {

        if (!enabled) return;

        if (LazyFactory.disabled) {
            return;
        }

        int grpLen = SelectionGroup.values().length;
        // Read once and reused by the third draw and the cleanup loop.
        int size   = list.size;
        for (int g = 0; g < grpLen; g++) {
            // The group is published before the size check, so it is written even for groups that
            // draw nothing.
            SelectionGroup group = SelectionGroup.values()[g];

            ((StateValue.Value) SelectionConstants.SELECTION_GROUP_STATE).value = group;
            RenderList<StencilEntry> rl = this.stateByGroup.get(group);

            int rlSize = rl.size;
            // Empty groups skip all three draws and the cleanup. For example, if only
            // SELECTION_GROUP_2 has entries, SELECTION_GROUP_1's key is never added to any list
            // node.
            if (rlSize > 0) {
                // 第一遍：关闭颜色写入，绘制本组条目
                renderState.useContext(context);
                renderState.beginDraw();
                renderState.colorMask(false,
                    false, false, false);
                renderState.disableDepthTest();
                renderState.disableCulling();
                renderState.disableBlend();
                ((StateValue.Value) SelectionConstants.stencilWriteState).value = Boolean.FALSE;

                for (int i = 0; i < rlSize; i++) {
                    StencilEntry state = rl.get(i);
                    // Adds (key, 0) to the node's own binding and then draws only the parts named
                    // in pendingIds.
                    state.node
                        .getShaderBinding()
                        .addStencilBits(group.getStencilKey(), 0);

                    this.renderState.drawParts(state.node.renderable, ShaderType.SELECTION_SHADER, state.node
                        .getShaderBinding(), state.pendingIds);
                }
                renderState.endDraw();

                // 第二遍：打开颜色写入，以本组模板键再次绘制本组条目
                renderState.useContext(context);
                renderState.enableBlend();
                renderState.disableDepthTest();
                renderState.disableCulling();
                renderState.colorMask(true, true, true, true);
                renderState.beginDraw();
                ((StateValue.Value) SelectionConstants.stencilWriteState).value = Boolean.TRUE;

                for (int i = 0; i < rlSize; i++) {
                    StencilEntry state = rl.get(i);
                    // Swaps (key, 0) for (0, key), so the second draw of the same parts carries
                    // the key in the other argument position.
                    state.node
                        .getShaderBinding()
                        .removeStencilBits(group.getStencilKey(), 0);
                    state.node
                        .getShaderBinding()
                        .addStencilBits(0, group.getStencilKey());

                    this.renderState.drawParts(state.node.renderable, ShaderType.SELECTION_SHADER, state.node
                        .getShaderBinding(), state.pendingIds);
                }
                renderState.endDraw();

                // 第三遍：以本组模板键绘制列表中尚未绘制的选中节点
                renderState.useContext(context);
                renderState.enableBlend();
                renderState.disableDepthTest();
                renderState.disableCulling();
                renderState.beginDraw();
                ((StateValue.Value) SelectionConstants.stencilWriteState).value = Boolean.TRUE;

                for (int i = 0; i < size; i++) {
                    SceneNode node    = list.get(i);
                    StencilState data    = (StencilState) node.components.get(StencilPass.class);
                    // Every list node gets (key, key), selected or not. The cleanup loop after
                    // endDraw removes the same bits from every node so that they do not carry into
                    // the next group.
                    node.getShaderBinding()
                        .addStencilBits(group.getStencilKey(), group.getStencilKey());

                    if (node.selected) {
                        StencilEntry entry = data.stateByGroup.get(group);
                        // Skips entries marked drawn and nodes whose drawEnabled is false; unlike
                        // the first two draws, this one draws the whole renderable rather than
                        // listed parts.
                        if (!entry.drawn && data.drawEnabled) {
                            this.renderState.drawWithShader(node.renderable,
                                ShaderType.SELECTION_SHADER, node.getShaderBinding());
                        }
                    }
                }

                renderState.endDraw();

                // 将当前组的 StencilMask 去掉
                for (int i = 0; i < size; i++) {
                    SceneNode node = list.get(i);

                    node.getShaderBinding()
                        .removeStencilBits(group.getStencilKey(), group.getStencilKey());
                }

                // restore runs once per group that drew, after the cleanup loop.
                renderState.restore();
            }

        }

    }

    @Override
    public void attach(NodeEvent event) {
        SceneNode node = ((SceneNode) event);

        StencilState nodeState = new StencilState(this, node);
        node.components.put(StencilPass.class, nodeState);
    }

    @Override
    public void dispose() {

    }

}
