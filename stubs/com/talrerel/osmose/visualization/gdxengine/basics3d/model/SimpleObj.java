// Stand-in for the 3D engine's scene object that carries one renderable (see BasicObj).
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

public class SimpleObj extends BasicObj {
    public SimpleObj(BasicObj parent) {
        super(parent);
    }
}
