// Stand-in for the 3D engine's scene object (the renderer is not rebuilt): a node of the scene
// tree with its transform, visibility, box and components. A render component (a SceneNode) joins
// the current render pipeline when it is added, and leaves it when the object is removed.
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.client.viewer.scene.frame.FrameContext;
import app.engine.collections.RenderList;
import app.engine.graphics.core.world.scene.RenderPipeline;
import app.engine.graphics.core.world.scene.SceneNode;
import app.geometry.Hull;
import app.geometry.OrientedBox;
import app.physics.PhysicMode;
import engine.component.BaseComponent;

public abstract class BasicObj {
    public final BasicObj parent;
    public final OrientedBox boundingBox = new OrientedBox();
    public final Matrix4 transform = new Matrix4();
    public final Map<Object, BaseComponent> components = new LinkedHashMap<>();
    private final RenderList<BasicObj> children = new RenderList<>();
    public String name;
    public PhysicMode physicMode = PhysicMode.STATIC;
    public boolean physicalSupport = true;
    public boolean selectable = true;
    public boolean visible = true;
    /** Opacity, which the overlays' fades animate. */
    public float alpha = 1f;

    protected BasicObj(BasicObj parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public RenderList<BasicObj> getChildren() {
        return children;
    }

    public Matrix4 getMatrix() {
        return transform;
    }

    public Vector3 getPosition() {
        return transform.getTranslation(new Vector3());
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhysicMode(PhysicMode mode) {
        physicMode = mode;
    }

    public void setPhysicalSupport(boolean support) {
        physicalSupport = support;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean getVisibility() {
        return visible;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public BaseComponent getComponent(Object key) {
        return components.get(key);
    }

    public void addNewComponent(BaseComponent component) {
        components.put(component.key(), component);
        if (component instanceof SceneNode && RenderPipeline.current != null) {
            RenderPipeline.current.attach((SceneNode) component);
        }
    }

    public void removeChild(BasicObj child) {
        child.detach();
        children.removeValue(child, true);
    }

    /** Removes every child. */
    public void clearAll() {
        while (children.size > 0) {
            removeChild(children.peek());
        }
    }

    /** Takes this object out of its parent and of the render pipeline. */
    public void remove() {
        if (parent != null) {
            parent.removeChild(this);
        } else {
            detach();
        }
    }

    private void detach() {
        for (BasicObj child : children.toArray(BasicObj.class)) {
            child.detach();
        }
        for (BaseComponent component : components.values()) {
            if (component instanceof SceneNode && RenderPipeline.current != null) {
                RenderPipeline.current.detach((SceneNode) component);
            }
        }
    }

    public void update(FrameContext context) {
        for (BasicObj child : children.toArray(BasicObj.class)) {
            child.update(context);
        }
    }

    public OrientedBox getObjectBoundingBox() {
        return boundingBox;
    }

    /** The box in the frame of [worldTransform], centred on [position]. */
    public OrientedBox getWorldBoundingBox(Matrix4 worldTransform, Vector3 position) {
        OrientedBox box = new OrientedBox();
        box.set(getObjectBoundingBox());
        box.update(box.center.cpy().add(position), box.rotation, box.localTransform, worldTransform, box.size, box.offset);
        return box;
    }

    public Hull getObjectHull() {
        return getObjectBoundingBox();
    }

    public Hull getWorldHull() {
        return getObjectBoundingBox();
    }

    public void updateBoundingBoxes() {
    }
}
