// Stand-in for the 3D viewer's frame (the renderer is not rebuilt): the frame's number.
package app.core.client.viewer.scene.frame;

public class FrameContext {
    public long frame;
}
