// Stand-in for the 3D engine's pickable objects: what a tap in the 3D view can hit.
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

public interface Pickable {
    /** Called when a tap hits the object. */
    void onPick();
}
