/*
 * Loads parametric cupboards: the proxy is a Cupboard built from the parametric model's
 * dimensions, faces and params, and each instance is a CupboardInstance tied to an existing
 * cupboard found by parentInstanceID. Parameters for an instance start from the parent cupboard's
 * params, with the model's own params applied on top. Loading without the cache always runs with
 * autoRemove off, and no build params or build info are read for these models.
 */
package app.editor.commands;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import engine.parametric.ParametricModel;
import app.editor.logic.context.EditorContext;
import app.editor.model.Accessory;
import app.editor.model.Furniture;
import app.editor.model.cupboard.Cupboard;
import app.editor.model.cupboard.CupboardConfig;
import app.editor.model.cupboard.parametric.instance.CupboardInstance;
import app.editor.model.cupboard.parametric.instance.CupboardParams;
import app.scene.model.Model3DSettings;
import app.engine.build.BuildParams;
import app.engine.collections.RenderList;
import app.engine.info.BuildInfo;

import java.io.File;
import java.util.Map;

public class CmdLoadParam extends LoadParamCommand {
    public CmdLoadParam(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdLoadParam";
    }

    /**
     * Whatever autoRemove the caller asks for, the value passed to the superclass is false.
     */
    @Override
    public void loadWithoutCache(Furniture furniture, Accessory parentAccessory, boolean autoRemove, Map<Furniture, RenderList<Accessory>> furnitureAccessories, boolean isInitialEditorLoading, Model3D.Callback initialCallback) {
        /* Always loads with autoRemove set to false. */
        super.loadWithoutCache(furniture, parentAccessory, false, furnitureAccessories, isInitialEditorLoading, initialCallback);
    }

    @Override
    public Accessory createInstance(Model3D<File> model3D, Furniture parent) {
        // The parent is looked up by parentInstanceID, not taken from the argument, and the
        // instance is built with that looked-up cupboard.
        final Furniture accessoryParent = editorContext.state.findFurniture(model3D.parentInstanceID);
        if (accessoryParent instanceof Cupboard) {
            // The model's params are applied to this copy, not to the parent cupboard's config
            // params.
            final CupboardParams ghostParams = ((Cupboard) accessoryParent).cupboardConfig.params.createShallowCopy();
            if (model3D instanceof ParametricModel) {
                final ParametricModel paramModel = (ParametricModel) model3D;
                // Only a ParametricModel carries params to merge; for other models the instance
                // keeps the parent's copied params unchanged.
                ghostParams.apply(paramModel.params);
            }
            // The instance keeps the cupboard as parent together with the merged params and the
            // model's raw extraData and paramsData.
            return new CupboardInstance(
                    (Cupboard) accessoryParent,
                    ghostParams,
                    model3D.extraData,
                    model3D.paramsData,
                    model3D.modelName,
                    model3D.anchorId,
                    model3D.hidden,
                    model3D.sceneId
            );
        } else {
            // Thrown when the ID finds no furniture or finds furniture that is not a Cupboard.
            throw new GdxRuntimeException("Not a valid parentInstanceID : should match a Cupboard instance ID");
        }
    }

    @Override
    public Furniture createProxy(Model3D<File> model) {
        // Only ParametricModel input can be turned into a proxy; any other Model3D throws below.
        if (model instanceof ParametricModel) {
            final ParametricModel model3DParam = (ParametricModel) model;
            // All cupboard geometry, faces, name and params come from the parametric model; the
            // order must match the CupboardConfig constructor.
            final CupboardConfig cupboardConfig = new CupboardConfig(
                    model3DParam.cupboardWidth,
                    model3DParam.cupboardHeight,
                    model3DParam.cupboardDepth,
                    model3DParam.frontFace,
                    model3DParam.backFace,
                    model3DParam.modelName,
                    model3DParam.extraData,
                    model3DParam.params,
                    model3DParam.paramsData
            );
            // Proxy has no parent (null) and gets settings built from the same model.
            return new Cupboard(
                    null,
                    cupboardConfig,
                    model.hidden,
                    model.sceneId,
                    new Model3DSettings(model)
            );
        } else {
            // Thrown for every non-parametric model passed to this loader.
            throw new GdxRuntimeException("Not a valid ModelParam instance");
        }
    }

    @Override
    public BuildParams readBuildParams(Model3D<File> model) {
        // Always null here, as is readBuildInfo, so callers get no build params from this loader.
        return null;
    }

    @Override
    public BuildInfo readBuildInfo(Model3D<File> model) {
        return null;
    }

}
