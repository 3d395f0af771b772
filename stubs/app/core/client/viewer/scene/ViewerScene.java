// Stand-in for the 3D viewer's scene and its frame loop (the renderer is not rebuilt): it runs the
// app's scene visuals the way the viewer would. Made with the scene: the floor grid (a line grid
// with the host's SELECTION_GRID flag, else the textured plane), and the render pipeline with the
// selection passes (SelectionPass, StencilPass, GroupOutlinePass, SceneOutlinePass), the
// selection groups taking the host's selection colours and scales. Each frame (each time the app
// asks engine.scene.SceneBridge to render) it follows the scene's parts (a MeasurableObj each,
// with the model file's bounds in millimetres) and selection, shows the DimensionOverlay of the
// selected furniture while dimensions are on (fading in and out), and runs the passes for the
// selected nodes unless the selection mode is BOX_MODE. GL goes to a mock GL that records calls.
package app.core.client.viewer.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Collections;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.JsonReader;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.analytics2.Preferences;
import app.configurator.ConfiguratorHost;
import app.core.client.viewer.scene.frame.FrameContext;
import app.core.client.viewer.scene.objects.MeasurableObj;
import app.core.client.viewer.scene.render.ViewContext;
import app.core.Scenes;
import app.engine.graphics.core.render.gl.state.StateValue;
import app.engine.graphics.core.util.math.color.Color2;
import app.engine.graphics.core.world.scene.RenderPipeline;
import app.engine.graphics.core.world.scene.SceneNode;
import app.scene.grid.FloorGrid;
import engine.math.values.spatial.Vec3;
import engine.scene.SceneBridge;
import scene.selection.outline.GroupOutlinePass;
import scene.selection.outline.SceneOutlinePass;
import scene.selection.stencil.SelectionConstants;
import scene.selection.stencil.SelectionConstants.SelectionGroup;
import scene.selection.stencil.SelectionPass;
import scene.selection.stencil.StencilPass;
import scene.selection.stencil.StencilState;
import ui.measure.overlay.DimensionOverlay;
import ui.measure.overlay.MeasureStyle;

public class ViewerScene {
    private static ViewerScene current;

    /** The GL calls of the last frame, as the mock GL took them. */
    public static final List<String> glCalls = new ArrayList<>();

    public final ComposedObj root = new ComposedObj(null);
    public final ViewContext view;
    public final RenderPipeline pipeline = new RenderPipeline();
    public final SelectionPass selectionPass;
    public final StencilPass stencilPass;
    public final GroupOutlinePass groupOutlinePass;
    public final SceneOutlinePass sceneOutlinePass;
    public final FloorGrid floorGrid;
    /** The furniture of the scene, by scene part. */
    public final Map<SceneBridge.ScenePart, MeasurableObj> objects = new LinkedHashMap<>();
    public final List<MeasurableObj> selected = new ArrayList<>();
    public DimensionOverlay overlay;
    /** How dimensions show: with angled lines under the host's CONFIGURATOR_DIMENSIONS_ORIENTATION, else as a dimension box. */
    public MeasureStyle style = MeasureStyle.dimensionStyle;
    /** Whether the dimensions of the selected furniture show (the host's METRICS_DISPLAY, or the dimensions button). */
    public boolean dimensions;
    private final FrameContext frame = new FrameContext();

    /** The open scene, made on first use. */
    public static synchronized ViewerScene get() {
        if (current == null) {
            current = new ViewerScene();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private ViewerScene() {
        Collections.allocateIterators = true;
        GdxNativesLoader.load();
        if (Gdx.graphics == null) {
            Gdx.graphics = new MockGraphics();
        }
        if (Gdx.gl == null) {
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
                glCalls.add(method.getName());
                Class<?> type = method.getReturnType();
                return type == boolean.class ? false : type == void.class || !type.isPrimitive() ? null : 0;
            });
        }
        PerspectiveCamera camera = new PerspectiveCamera(67, Math.max(1, Gdx.graphics.getWidth()), Math.max(1, Gdx.graphics.getHeight()));
        camera.near = 10;
        camera.far = 50000;
        view = new ViewContext(camera);
        recenter();
        RenderPipeline.current = pipeline;
        selectionPass = new SelectionPass(pipeline);
        stencilPass = new StencilPass(pipeline);
        groupOutlinePass = new GroupOutlinePass(pipeline);
        sceneOutlinePass = new SceneOutlinePass(pipeline);
        ConfiguratorHost host = ConfiguratorHost.Companion.getInstance();
        if (host != null) {
            SelectionGroup.SELECTION_GROUP_1.setColor(color(host, Preferences.ColorPreference.SELECTION_PRIMARY));
            SelectionGroup.SELECTION_GROUP_2.setColor(color(host, Preferences.ColorPreference.SELECTION_SECONDARY));
            SelectionGroup.SELECTION_GROUP_1.setScale(host.getDecimalPreference(Preferences.DecimalPreference.SELECTION_MAIN_EFFECT_SCALE).floatValue());
            SelectionGroup.SELECTION_GROUP_2.setScale(host.getDecimalPreference(Preferences.DecimalPreference.SELECTION_SECONDARY_EFFECT_SCALE).floatValue());
            if (host.getBooleanPreference(Preferences.FeatureFlag.ADVANCED_SELECTION_EFFECT)) {
                ((StateValue.Value<SelectionConstants.SelectionMode>) SelectionConstants.modeState).value = SelectionConstants.SelectionMode.FRAMEBUFFER_MODE;
            }
            dimensions = host.getBooleanPreference(Preferences.FeatureFlag.METRICS_DISPLAY);
            if (host.getBooleanPreference(Preferences.FeatureFlag.CONFIGURATOR_DIMENSIONS_ORIENTATION)) {
                style = MeasureStyle.angleStyle;
            }
        }
        floorGrid = host != null && host.getBooleanPreference(Preferences.FeatureFlag.SELECTION_GRID)
                ? new FloorGrid(root, 5000f, 10, new Color2(0.8f, 0.8f, 0.8f, 1f))
                : new FloorGrid(root, 1f, Model3D.Orientation.FLOOR, new Vec3(0f));
    }

    /** Puts the camera at its start pose. */
    public void recenter() {
        view.camera.position.set(1500, 1600, 3000);
        view.camera.direction.set(0, 0, -1);
        view.camera.up.set(0, 1, 0);
        view.camera.lookAt(0, 400, 0);
        view.camera.update();
    }

    private static Color2 color(ConfiguratorHost host, Preferences.ColorPreference preference) {
        com.badlogic.gdx.graphics.Color color = host.getColorPreference(preference);
        return new Color2(color.r, color.g, color.b, color.a);
    }

    /** Draws a frame. */
    public synchronized void frame() {
        glCalls.clear();
        frame.frame++;
        if (Gdx.graphics instanceof MockGraphics) {
            ((MockGraphics) Gdx.graphics).updateTime();
        }
        followParts();
        followSelection();
        followDimensions();
        root.update(frame);
        if (overlay != null) {
            overlay.update(frame);
        }
        if (((StateValue.Value<?>) SelectionConstants.modeState).value != SelectionConstants.SelectionMode.BOX_MODE) {
            pipeline.render();
        } else {
            pipeline.renderState.draws.clear();
        }
    }

    private void followParts() {
        List<SceneBridge.ScenePart> parts;
        synchronized (SceneBridge.INSTANCE.getParts()) {
            parts = new ArrayList<>(SceneBridge.INSTANCE.getParts());
        }
        objects.keySet().removeIf(part -> {
            if (parts.contains(part)) {
                return false;
            }
            MeasurableObj object = objects.get(part);
            select(object, false);
            object.remove();
            return true;
        });
        for (SceneBridge.ScenePart part : parts) {
            if (!objects.containsKey(part)) {
                Model3D<?> model = part.getModel();
                model.dimensionUnit = ConfiguratorHost.Companion.getInstance() != null
                        && ConfiguratorHost.Companion.getInstance().getBooleanPreference(Preferences.FeatureFlag.DISPLAY_DIMENSIONS_IN_METERS)
                        ? Model3D.DimensionUnit.METER : Model3D.DimensionUnit.CENTIMETER;
                MeasurableObj object = new MeasurableObj(root, model, bounds(part.getModel().path));
                Scenes.attach(object, part);
                objects.put(part, object);
            }
        }
    }

    /** The bounds of the vertices of a libGDX model file (empty when it can't be read). */
    private static BoundingBox bounds(java.io.File file) {
        BoundingBox bounds = new BoundingBox();
        try {
            for (ModelMesh mesh : new G3dModelLoader(new JsonReader()).parseModel(new FileHandle(file)).meshes) {
                VertexAttributes attributes = new VertexAttributes(mesh.attributes);
                int stride = attributes.vertexSize / 4;
                int position = attributes.getOffset(VertexAttributes.Usage.Position);
                for (int i = position; i + 2 < mesh.vertices.length; i += stride) {
                    bounds.ext(mesh.vertices[i], mesh.vertices[i + 1], mesh.vertices[i + 2]);
                }
            }
        } catch (RuntimeException e) {
            bounds.clr();
        }
        return bounds;
    }

    /** Selects the furniture of the configurations selected in SceneBridge, and only those. */
    private void followSelection() {
        for (Map.Entry<SceneBridge.ScenePart, MeasurableObj> entry : objects.entrySet()) {
            select(entry.getValue(), SceneBridge.INSTANCE.getSelection().contains(entry.getKey().getConfigurationId()));
        }
    }

    private void select(MeasurableObj object, boolean select) {
        if (selected.contains(object) == select) {
            return;
        }
        SceneNode node = (SceneNode) object.getComponent(SceneNode.RENDER);
        node.selected = select;
        StencilState stencil = (StencilState) node.components.get(StencilPass.class);
        GroupOutlinePass.GroupOutlineState outline = (GroupOutlinePass.GroupOutlineState) node.components.get(GroupOutlinePass.class);
        if (select) {
            selected.add(object);
            selectionPass.selectedNodes.add(node);
            sceneOutlinePass.selectedNodes.add(node);
            outline.select();
            StencilState.StencilEntry entry = stencil.stateByGroup.get(SelectionGroup.SELECTION_GROUP_1);
            entry.pendingIds.add(String.valueOf(((SceneBridge.ScenePart) node.renderable).getPartId()));
            stencilPass.stateByGroup.get(SelectionGroup.SELECTION_GROUP_1).add(entry);
        } else {
            selected.remove(object);
            selectionPass.selectedNodes.remove(node);
            sceneOutlinePass.selectedNodes.remove(node);
            outline.deselect();
            stencil.clearGroup(SelectionGroup.SELECTION_GROUP_1);
        }
    }

    /** The overlay follows the first selected furniture while dimensions are on, and fades out once they are off. */
    private void followDimensions() {
        MeasurableObj target = dimensions && !selected.isEmpty() ? selected.get(0) : null;
        if (target != null) {
            if (overlay == null) {
                overlay = new DimensionOverlay(target, view, style);
                overlay.alpha = 0f;
            }
            if (overlay.measuredObject != target) {
                overlay.hide();
                overlay.setTarget(target);
                overlay.onEnter();
            }
        } else if (overlay != null) {
            if (overlay.alpha <= 0f) {
                overlay.remove();
                overlay = null;
            } else if (overlay.measuredObject != null) {
                overlay.measuredObject = null;
                overlay.onExit();
            }
        }
    }
}
