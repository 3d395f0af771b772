/*
 * Turns a Model3D description into editor objects: an Accessory under a parent Furniture, a
 * parent-less Furniture proxy, and build parameters and build info read from JSON. Every path goes
 * through the same steps: normalise the path to forward slashes, pick a reader by file extension
 * through the shared ContentLoaders table, and wrap the result in a ContentDescriptor attached
 * through a ContentLink. Customizable models get the custom Furniture or factory-built Accessory
 * types, all others the plain ones. The extension table is a static field, so all instances share
 * it.
 */
package app.editor.commands;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.editor.logic.context.EditorContext;
import app.editor.model.Accessory;
import app.editor.model.ContentLink;
import app.editor.model.Furniture;
import app.editor.model.custom.AccessoryFactory;
import app.editor.model.custom.CustomFurniture;
import app.scene.model.Model3DSettings;
import app.engine.build.BuildParams;
import app.engine.content.descriptor.ContentDescriptor;
import app.engine.content.descriptor.ContentDescriptorBase;
import app.engine.content.directory.DirectoryFormat;
import app.engine.content.model.ModelFile;
import app.engine.info.BuildInfo;
import app.engine.io.source.BufferSource;
import app.engine.io.source.ByteArraySource;
import app.engine.io.source.ModelSource;
import app.engine.io.source.ObjectSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.regex.Matcher;

/** Loads models given by path; params and build info are read from JSON. */
public final class CmdLoadJson extends LoadCommand<String> {
    /**
     * Static and shared by all instances; built once when the class loads.
     */
    public static final ContentLoaders loaders = new ContentLoaders();

    public CmdLoadJson(EditorContext editorContext) {
        super(editorContext);
        name = "CmdLoadJson";
    }

    @Override
    public Accessory createInstance(Model3D<String> model, Furniture parent) {
        // Turns platform separators into forward slashes; on Windows quoteReplacement turns the
        // backslash into an escaped regex, so "models\chair.glb" becomes "models/chair.glb", and
        // on Unix it replaces "/" with itself.
        final String modelPath = model.path.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        // The customizable flag picks the factory route; both routes take the same parent, name,
        // anchor, hidden flag and scene id.
        final Accessory accessory = model.customizable
                ? AccessoryFactory.create(parent, model.modelName, model.anchorId, model.hidden, model.sceneId)
                : new Accessory(parent, model.modelName, model.anchorId, model.hidden, model.sceneId);
        final ModelSource source = model.source;
        // Uses the normalised path only for its extension; the bytes or objects come from
        // model.source through the chosen reader.
        final Object content = loaders.loadContent(modelPath, model);
        final ContentDescriptor descriptor = new ContentDescriptor<>(
                modelPath, source, content, ModelFile.class, false
        );
        accessory.setContent(new ContentLink(accessory, descriptor));
        return accessory;
    }

    @Override
    public Furniture createProxy(Model3D<String> model) {
        final String modelPath = model.path.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        final ModelSource source = model.source;
        final Object content = loaders.loadContent(modelPath, model);
        final ContentDescriptor descriptor = new ContentDescriptor<>(
                modelPath, source, content, ModelFile.class, false
        );
        final Furniture furniture = model.customizable
                ? new CustomFurniture(
                null, model.modelName, model.hidden, model.sceneId, new Model3DSettings(model)
        )
                : new Furniture(
                null, model.modelName, model.hidden, model.sceneId, new Model3DSettings(model)
        );
        furniture.setContent(new ContentLink(furniture, descriptor));
        return furniture;
    }

    @Override
    public BuildParams readBuildParams(Model3D<String> model) {
        // Stays null when there is no paramsData, so callers must handle a null result.
        BuildParams params = null;
        // readBuildParams and readBuildInfo parse the same paramsData string, each into its own
        // class.
        if (model.paramsData != null) {
            params = json().fromJson(BuildParams.class, model.paramsData);
        }
        return params;
    }

    @Override
    public BuildInfo readBuildInfo(Model3D<String> model) {
        BuildInfo info = null;
        if (model.paramsData != null) {
            info = json().fromJson(BuildInfo.class, model.paramsData);
        }
        return info;
    }

    @Override
    public ContentDescriptorBase createCustomParams(Model3D<String> model) {
        // When path is null the ternary's second branch yields that same null, so no descriptor is
        // built below.
        final String customParams = model.path != null
                ? model
                .path
                .replaceAll(Matcher.quoteReplacement(File.separator), "/")
                : model.path;
        // A non-null path yields a DirectoryFormat descriptor over extraData; a null path returns
        // null.
        return customParams != null
                ? new ContentDescriptor<>(
                customParams,
                model.source,
                model.extraData,
                DirectoryFormat.class,
                false
        )
                : null;
    }

    /** Load content from different input types. */
    public static final class ContentLoaders {
        /**
         * Keys include the leading dot and must match exactly, so ".GLB" finds no reader.
         */
        public final HashMap<String, ContentReader<Object>> loadersByExtension;

        public ContentLoaders() {
            loadersByExtension = new HashMap<>();
            // Text and mesh formats read straight through the model's own getContent.
            loadersByExtension.put(".g3dj", Model3D::getContent);
            loadersByExtension.put(".gltf", Model3D::getContent);
            loadersByExtension.put(".obj", Model3D::getContent);
            // Binary glTF expects a ByteArraySource; any other source type throws
            // ClassCastException.
            loadersByExtension.put(".glb", ContentLoaders::wrapLittleEndianBuffer);
            loadersByExtension.put(".3dx", ContentLoaders::getContent3dx);
            loadersByExtension.put(".bm3", ContentLoaders::getContentBm3);
            loadersByExtension.put(".i3db", ContentLoaders::resetAndGetContent);
        }

        public static Object wrapLittleEndianBuffer(Model3D model) {
            // ByteBuffer.wrap does not copy, so the buffer shares the source's byte array;
            // little-endian order is set for the reader.
            return ByteBuffer.wrap(((ByteArraySource) model.source).bytes).order(ByteOrder.LITTLE_ENDIAN);
        }

        public static Object getContent3dx(Model3D model) {
            return ((ObjectSource) model.source).content;
        }

        public static Object getContentBm3(Model3D model) {
            return ((ObjectSource) model.source).content;
        }

        public static Object resetAndGetContent(Model3D model) {
            ((BufferSource) model.source).buffer.reset();
            // Reset is called on the source's buffer before returning it, so the reader gets it
            // from its reset position rather than from where an earlier read ended.
            return ((BufferSource) model.source).buffer;
        }

        /** Picks the reader by the file extension of the path. */
        public Object loadContent(final String path, Model3D<String> model) {
            // Takes text from the last dot on: "a.b.glb" gives ".glb"; a path with no dot makes
            // lastIndexOf return -1 and substring throws.
            final String extension = path.substring(path.lastIndexOf('.'));
            // An extension missing from the table makes get return null, and calling read on it
            // throws NullPointerException.
            return loadersByExtension.get(extension).read(model);
        }

        /** Behaviour to implement according to some chosen format. */
        @FunctionalInterface
        public interface ContentReader<FileContent> {
            FileContent read(Model3D<String> model);
        }
    }
}
