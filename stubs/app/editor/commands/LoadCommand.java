// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the load of models into the scene, which the load
// commands (CmdLoadJson, CmdLoadParam) specialise.
package app.editor.commands;

import com.badlogic.gdx.utils.Json;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;
import app.editor.model.Accessory;
import app.editor.model.Furniture;
import app.engine.build.BuildParams;
import app.engine.collections.RenderList;
import app.engine.content.descriptor.ContentDescriptorBase;
import app.engine.info.BuildInfo;

public abstract class LoadCommand<T> extends Command {
    /** The models to load, in order: a model with no parent instance is a furniture, the others go on the furniture whose id is their parentInstanceID. */
    public final List<Model3D<T>> models = new ArrayList<>();
    /** Whether a loaded furniture replaces the one held under its id. */
    public boolean autoRemove;
    /** Told once the scene holds the models. */
    public Model3D.Callback callback;
    /** What the last run loaded: each furniture with the accessories loaded on it. */
    public final Map<Furniture, RenderList<Accessory>> loaded = new LinkedHashMap<>();

    private final Json json = new Json();

    public LoadCommand(EditorContext editorContext) {
        super(editorContext);
        json.setIgnoreUnknownFields(true);
    }

    public abstract Accessory createInstance(Model3D<T> model, Furniture parent);

    public abstract Furniture createProxy(Model3D<T> model);

    public abstract BuildParams readBuildParams(Model3D<T> model);

    public abstract BuildInfo readBuildInfo(Model3D<T> model);

    public abstract ContentDescriptorBase createCustomParams(Model3D<T> model);

    public Json json() {
        return json;
    }

    @Override
    public void execute() {
        loaded.clear();
        for (Model3D<T> model : models) {
            if (model.parentInstanceID == 0) {
                final Furniture furniture = createProxy(model);
                furniture.buildParams = readBuildParams(model);
                furniture.buildInfo = readBuildInfo(model);
                furniture.customParams = createCustomParams(model);
                loadWithoutCache(furniture, null, autoRemove, loaded, editorContext.sceneManager.sceneModel == null, null);
            } else {
                final Furniture parent = editorContext.state.findFurniture(model.parentInstanceID);
                if (parent == null) {
                    throw new UnreferencedObjectException("Furniture ID " + model.parentInstanceID + " does not exist");
                }
                loaded.computeIfAbsent(parent, key -> new RenderList<>()).add(createInstance(model, parent));
            }
        }
        if (callback != null) {
            callback.onLoaded();
        }
    }

    /**
     * Puts [furniture] (on [parentAccessory], when given) into the scene, in place of the one held
     * under its id when [autoRemove], and lists it in [furnitureAccessories]. The first load of the
     * editor makes the scene model. [initialCallback] is told once it is in.
     */
    public void loadWithoutCache(Furniture furniture, Accessory parentAccessory, boolean autoRemove,
                                 Map<Furniture, RenderList<Accessory>> furnitureAccessories,
                                 boolean isInitialEditorLoading, Model3D.Callback initialCallback) {
        final Furniture held = editorContext.state.findFurniture(furniture.sceneId);
        if (autoRemove && held != null) {
            editorContext.removeFurniture(held);
        }
        furniture.parentAccessory = parentAccessory;
        editorContext.state.renderList.add(furniture);
        furnitureAccessories.put(furniture, new RenderList<>());
        if (isInitialEditorLoading) {
            editorContext.sceneManager.load();
        }
        if (initialCallback != null) {
            initialCallback.onLoaded();
        }
    }

    @Override
    public void undo() {
    }
}
