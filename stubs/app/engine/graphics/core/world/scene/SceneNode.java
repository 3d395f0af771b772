// Stand-in for the 3D engine's render node (the renderer is not rebuilt): the render component of
// a scene object, with its renderable (the object's lines, mesh or model), whether it is selected,
// its shader binding and the data that each render pass keeps on it (by pass class).
package app.engine.graphics.core.world.scene;

import java.util.HashMap;
import java.util.Map;

import app.engine.graphics.core.render.gl.state.RenderState.ShaderBinding;
import app.engine.graphics.core.render.gl.state.RenderState.ShaderType;
import app.engine.graphics.core.world.SceneGraph.NodeEvent;
import engine.component.BaseComponent;

public class SceneNode extends BaseComponent implements NodeEvent {
    /** The key of an object's render component. */
    public static final Object RENDER = "RENDER";

    public final Object renderable;
    public final Map<Class<?>, Object> components = new HashMap<>();
    public boolean selected;
    private final ShaderBinding shaderBinding;

    public SceneNode(Object renderable, ShaderType shader) {
        super(RENDER);
        this.renderable = renderable;
        this.shaderBinding = new ShaderBinding(shader);
    }

    public ShaderBinding getShaderBinding() {
        return shaderBinding;
    }
}
