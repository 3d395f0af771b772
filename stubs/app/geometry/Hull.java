// Stand-in for the 3D engine's convex hull of an object (the renderer is not rebuilt): its centre.
package app.geometry;

import com.badlogic.gdx.math.Vector3;

public class Hull {
    public final Vector3 center = new Vector3();
}
