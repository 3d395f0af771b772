// Stand-in for the 3D viewer's flip indicator of a dimension overlay (the renderer is not rebuilt):
// a screen icon showing the overlay's mode (its "hors tout" image for OVERALL, else the normal
// one); a tap flips the overlay between its OVERALL and DIMENSION labels.
package app.core.client.viewer.scene.indicator;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.core.engine.base.assets.image.ImageAsset;
import app.core.engine.base.entity.component.ScreenPositionComponent;
import ui.measure.overlay.DimensionOverlay;

public class FlipIndicator extends SimpleObj implements Pickable {
    public final DimensionOverlay overlay;
    public final ImageAsset overallImage;
    public final ImageAsset dimensionImage;
    public ImageAsset image;

    public FlipIndicator(DimensionOverlay overlay, ImageAsset overallImage, ImageAsset dimensionImage) {
        super(overlay);
        this.overlay = overlay;
        this.overallImage = overallImage;
        this.dimensionImage = dimensionImage;
        addNewComponent(new ScreenPositionComponent());
        setMode(overlay.mode);
        hide();
    }

    public void setMode(DimensionOverlay.OverlayMode mode) {
        image = mode == DimensionOverlay.OverlayMode.OVERALL ? overallImage : dimensionImage;
    }

    /** Shows the toggle, for an object whose dimensions can flip. */
    public void showToggle() {
        show();
    }

    @Override
    public void onPick() {
        overlay.mode = overlay.mode.next();
        setMode(overlay.mode);
        overlay.refreshLabels();
    }
}
