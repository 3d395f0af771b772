// Stand-in for the 3D engine's render pipeline, which draws nothing here: it hands out the stencil keys of the
// selection groups and keeps the editor's frame output (the capture that a frame gives).
package app.engine.graphics.core.world.scene;

import app.editor.render.FrameOutput;

public class RenderPipeline {
    private static int stencilKeys;

    public final FrameOutput frameOutput = new FrameOutput();

    /** A stencil bit of its own for each caller. */
    public static synchronized int allocateStencilKey() {
        return 1 << stencilKeys++;
    }
}
