// Stand-in for the 3D viewer's leader line from a label to its object (the renderer is not rebuilt).
package app.core.client.viewer.scene.objects;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

public class LeaderLine extends SimpleObj {
    public LeaderLine(BasicObj parent) {
        super(parent);
    }
}
