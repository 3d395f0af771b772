// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): a furniture in the scene (id = its scene id), with its settings,
// content, build data and the accessories on its anchors.
package app.editor.model;

import com.badlogic.gdx.math.Vector3;

import app.engine.build.BuildParams;
import app.engine.collections.RenderList;
import app.engine.content.descriptor.ContentDescriptorBase;
import app.engine.info.BuildInfo;
import app.scene.model.Model3DSettings;

public class Furniture {
    public final Furniture parent;
    public final String name;
    public boolean hidden;
    public final long sceneId;
    public final Model3DSettings settings;
    public ContentLink content;
    public BuildParams buildParams;
    public BuildInfo buildInfo;
    public ContentDescriptorBase customParams;
    public Accessory parentAccessory;
    public final RenderList<Accessory> accessories = new RenderList<>();

    public Furniture(Furniture parent, String name, boolean hidden, long sceneId, Model3DSettings settings) {
        this.parent = parent;
        this.name = name;
        this.hidden = hidden;
        this.sceneId = sceneId;
        this.settings = settings;
    }

    public void setContent(ContentLink content) {
        this.content = content;
    }

    public Accessory findAccessory(String name, long anchorId) {
        for (Accessory accessory : accessories) {
            if (accessory.name.equals(name) && accessory.anchorId.equals(String.valueOf(anchorId))) {
                return accessory;
            }
        }
        return null;
    }

    /** The centre of its box, where it stands. */
    public Vector3 getCenteredPos() {
        return new Vector3(settings.minCorner).add(settings.maxCorner).scl(0.5f).add(settings.defaultPosition);
    }
}
