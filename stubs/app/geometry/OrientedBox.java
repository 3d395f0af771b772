// Stand-in for the 3D engine's oriented bounding box (the renderer is not rebuilt): a centre, a
// rotation, a size and an offset, with its 12 edges, corners and axes, as the outlines and
// dimension labels read them.
package app.geometry;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

import app.engine.collections.RenderList;
import app.scene.Segment;

public class OrientedBox extends Hull {
    private static final int[][] EDGES = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};

    public final Quaternion rotation = new Quaternion();
    public final Matrix4 localTransform = new Matrix4();
    public final Matrix4 worldTransform = new Matrix4();
    public final Vector3 size = new Vector3();
    public final Vector3 offset = new Vector3();
    /** The corner that the overall mode measures to. */
    public final Vector3 corner = new Vector3();
    public final Segment[] edges = new Segment[12];

    public void update(Vector3 center, Quaternion rotation, Matrix4 localTransform, Matrix4 worldTransform, Vector3 size, Vector3 offset) {
        this.center.set(center);
        this.rotation.set(rotation);
        this.localTransform.set(localTransform);
        this.worldTransform.set(worldTransform);
        this.size.set(size);
        this.offset.set(offset);
        Vector3[] corners = getCorners();
        for (int i = 0; i < EDGES.length; i++) {
            edges[i] = new Segment(corners[EDGES[i][0]].cpy(), corners[EDGES[i][1]].cpy());
        }
    }

    public void set(OrientedBox box) {
        corner.set(box.corner);
        update(box.center, box.rotation, box.localTransform, box.worldTransform, box.size, box.offset);
    }

    public void reset() {
        corner.setZero();
        update(Vector3.Zero, new Quaternion(), new Matrix4(), new Matrix4(), Vector3.Zero, Vector3.Zero);
    }

    /** Sets the box's size, its overall corner and its offset. */
    public void configure(Vector3 dimensions, Vector3 corner, Vector3 offset) {
        this.corner.set(corner);
        update(center, rotation, localTransform, worldTransform, dimensions, offset);
    }

    public Vector3 getDimensions() {
        return size.cpy();
    }

    public Vector3 getAxisX() {
        return rotation.transform(new Vector3(Vector3.X));
    }

    public Vector3 getAxisY() {
        return rotation.transform(new Vector3(Vector3.Y));
    }

    public Vector3 getAxisZ() {
        return rotation.transform(new Vector3(Vector3.Z));
    }

    /** The 8 corners: bit 0 of the index picks +x, bit 1 +y, bit 2 +z. */
    public Vector3[] getCorners() {
        Vector3[] corners = new Vector3[8];
        for (int i = 0; i < 8; i++) {
            Vector3 half = new Vector3((i & 1) == 0 ? -size.x : size.x, (i & 2) == 0 ? -size.y : size.y, (i & 4) == 0 ? -size.z : size.z).scl(0.5f);
            corners[i] = rotation.transform(half).add(center).add(offset);
        }
        return corners;
    }

    /** The top front-left corner, into [out]. */
    public Vector3 getAlternateCorner(Vector3 out) {
        return out.set(getCorners()[6]);
    }

    /**
     * The three dimension segments (along x, y and z) from the bottom corner nearest to [camera],
     * into [out].
     */
    public void collectEdges(RenderList<Segment> out, Camera camera) {
        Vector3[] corners = getCorners();
        int nearest = 0;
        for (int i = 1; i < 4; i++) {
            int bottom = i == 1 ? 1 : i == 2 ? 4 : 5;
            if (corners[bottom].dst2(camera.position) < corners[nearest].dst2(camera.position)) {
                nearest = bottom;
            }
        }
        out.clear();
        out.add(new Segment(corners[nearest].cpy(), corners[nearest ^ 1].cpy()));
        out.add(new Segment(corners[nearest].cpy(), corners[nearest | 2].cpy()));
        out.add(new Segment(corners[nearest].cpy(), corners[nearest ^ 4].cpy()));
    }

    /** Whether [ray] hits the box (taken axis-aligned around its corners); the hit point goes into [intersection]. */
    public boolean intersects(Ray ray, Vector3 intersection) {
        BoundingBox box = new BoundingBox();
        for (Vector3 c : getCorners()) {
            box.ext(c);
        }
        return Intersector.intersectRayBounds(ray, box, intersection);
    }
}
