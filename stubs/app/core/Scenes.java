// Stand-in for the 3D engine's scene helpers (the renderer is not rebuilt): attaching a renderable
// to a scene object (a component as it is, else a render node, which joins the render pipeline),
// and the scene's resources.
package app.core;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.core.client.viewer.scene.services.ServiceLocator;
import app.core.engine.base.assets.AssetStore;
import app.engine.graphics.core.render.gl.state.RenderState.ShaderType;
import app.engine.graphics.core.world.scene.SceneNode;
import engine.component.BaseComponent;

public final class Scenes {
    public static void attach(BasicObj object, Object renderable) {
        object.addNewComponent(renderable instanceof BaseComponent
                ? (BaseComponent) renderable
                : new SceneNode(renderable, ShaderType.SCENE_SHADER));
    }

    public static AssetStore resources() {
        return ServiceLocator.assets();
    }
}
