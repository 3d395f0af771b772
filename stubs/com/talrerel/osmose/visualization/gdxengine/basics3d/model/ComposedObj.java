// Stand-in for the 3D engine's scene object made of other objects (see BasicObj).
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

public class ComposedObj extends BasicObj {
    public ComposedObj(BasicObj parent) {
        super(parent);
    }
}
