// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the load of parametric models (engine.parametric.
// ParametricModel), whose files carry no custom data.
package app.editor.commands;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.io.File;

import app.editor.logic.context.EditorContext;
import app.engine.content.descriptor.ContentDescriptorBase;

public abstract class LoadParamCommand extends LoadCommand<File> {
    public LoadParamCommand(EditorContext editorContext) {
        super(editorContext);
    }

    @Override
    public ContentDescriptorBase createCustomParams(Model3D<File> model) {
        return null;
    }
}
