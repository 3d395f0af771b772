// Stand-in for the 3D viewer's tween accessor of the overlays (the renderer is not rebuilt):
// tween type 1 is the overlay's opacity.
package app.core.client.viewer.scene.render;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import aurelienribon.tweenengine.TweenAccessor;

public class OverlayTweenAccessor implements TweenAccessor<BasicObj> {
    public static final int ALPHA = 1;

    @Override
    public int getValues(BasicObj target, int tweenType, float[] returnValues) {
        if (tweenType != ALPHA) {
            return 0;
        }
        returnValues[0] = target.alpha;
        return 1;
    }

    @Override
    public void setValues(BasicObj target, int tweenType, float[] newValues) {
        if (tweenType == ALPHA) {
            target.alpha = newValues[0];
        }
    }
}
