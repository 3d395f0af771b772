// Stand-in for the 3D engine's render pipeline, which draws nothing here: it hands out the stencil keys of the
// selection groups and keeps the editor's frame output (the capture that a frame gives). The
// viewer scene's pipeline (app.core.client.viewer.scene.ViewerScene) also holds its render passes
// and nodes: each node joins every pass, and a frame runs each pass's render then afterRender
// over the nodes, their GL state going to the render state.
package app.engine.graphics.core.world.scene;

import app.editor.render.FrameOutput;
import app.engine.collections.RenderList;
import app.engine.graphics.core.render.gl.RenderContext;
import app.engine.graphics.core.render.gl.state.RenderState;
import app.engine.graphics.core.world.SceneGraph.NodeEvent;

public class RenderPipeline {
    private static int stencilKeys;

    /** The pipeline of the open scene, which the scene objects' render nodes join. */
    public static RenderPipeline current;

    public final FrameOutput frameOutput = new FrameOutput();
    public final RenderState renderState = new RenderState();
    public final RenderList<RenderPass> passes = new RenderList<>();
    public final RenderList<SceneNode> nodes = new RenderList<>();
    private final RenderContext context = new RenderContext();

    /** A stencil bit of its own for each caller. */
    public static synchronized int allocateStencilKey() {
        return 1 << stencilKeys++;
    }

    public void attach(SceneNode node) {
        nodes.add(node);
        for (RenderPass pass : passes) {
            pass.attach(node);
        }
    }

    public void detach(SceneNode node) {
        if (nodes.removeValue(node, true)) {
            for (RenderPass pass : passes) {
                pass.detach(node);
            }
        }
    }

    /** Draws a frame: the scene, then each pass over the nodes. */
    public void render() {
        context.frame++;
        renderState.draws.clear();
        for (RenderPass pass : passes) {
            pass.render(nodes, context, false);
        }
        for (RenderPass pass : passes) {
            pass.afterRender(nodes, context, false);
        }
    }

    /** A pass of the pipeline, which it joins when made. */
    public abstract static class RenderPass {
        public final RenderPipeline parent;
        public final RenderState renderState;

        protected RenderPass(RenderPipeline parent) {
            this.parent = parent;
            this.renderState = parent.renderState;
            parent.passes.add(this);
        }

        public abstract void render(RenderList<SceneNode> list, RenderContext context, boolean translucent);

        public abstract void afterRender(RenderList<SceneNode> list, RenderContext context, boolean translucent);

        public abstract void attach(NodeEvent event);

        public abstract void detach(NodeEvent event);

        public abstract void dispose();
    }
}
