// Stand-in for the 3D engine's render context (the renderer is not rebuilt): the frame being drawn.
package app.engine.graphics.core.render.gl;

public class RenderContext {
    public long frame;
}
