// Stand-in for the 3D engine's error for an object id that the scene doesn't hold.
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

public class UnreferencedObjectException extends RuntimeException {
    public UnreferencedObjectException(String message) {
        super(message);
    }
}
