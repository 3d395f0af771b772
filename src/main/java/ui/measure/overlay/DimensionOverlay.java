/*
 * Draws a measurement overlay around one target object: an outline for the current mode, a text
 * label with three axis values and a unit, and a flip indicator placed on screen. setTarget or
 * applyStyle fill the state; refreshLabels rebuilds the oriented bounding box and label texts from
 * the target and ends in applyTransform, which draws the outline that matches the mode. Each
 * frame, update advances the fade tweens, moves the indicator next to a projected box corner and
 * re-lays out the label. The box, mode and anchorPosition are shared by all these steps, so
 * refreshLabels must run before the per-frame work shows correct values.
 */
package ui.measure.overlay;

import app.core.client.viewer.scene.config.AppConfig;
import app.core.client.viewer.scene.display.ScreenInfo;
import app.core.client.viewer.scene.frame.FrameContext;
import app.core.client.viewer.scene.indicator.FlipIndicator;
import app.core.client.viewer.scene.objects.LeaderLine;
import app.core.client.viewer.scene.objects.MeasurableObj;
import app.scene.dimension.LabelledObj;
import app.scene.outline.DimensionObj;
import app.scene.model.Model3DSettings;
import app.core.client.viewer.scene.render.OverlayTweenAccessor;
import app.core.client.viewer.scene.render.ViewContext;
import app.core.client.viewer.scene.render.transition.Fadable;
import app.core.client.viewer.scene.services.ServiceLocator;
import app.core.client.viewer.scene.services.platform.runtime.context.LazyFactory;
import app.core.client.viewer.scene.util.SharedAssets;
import app.core.client.viewer.scene.util.VectorMath;
import app.core.engine.base.assets.AssetStore;
import app.core.engine.base.assets.image.ImageAsset;
import app.core.engine.base.assets.key.AssetKey;
import app.core.engine.base.entity.component.Components;
import app.core.engine.base.entity.component.ScreenPositionComponent;
import app.geometry.OrientedBox;
import app.physics.PhysicMode;
import engine.math.Transform;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

/**
 * An overlay that shows a measure or a dimension of a {@link MeasurableObj}.
 * An overlay gather a certain label visualization and various styled outline to give
 * a precise view of a selected object's bounds.
 * <p>
 * The object handled by the overlay can be supported by a {@link Pickable}.
 */
public final class DimensionOverlay extends ComposedObj implements Fadable {

    public DimensionObj overallLabel;
    public DimensionObj dimensionLabel;
    public LabelledObj measureLabel;

    public MeasurableObj measuredObject;
    public ComposedObj selection;
    public FlipIndicator indicator;
    public LeaderLine startLeader;
    public LeaderLine endLeader;
    public final OrientedBox boundingBox = new OrientedBox();
    /**
     * When true, DIMENSION mode always builds its text from the box size in anchorPosition, never
     * from the object's physical dimensions.
     */
    public boolean textOnly;

    public final TweenManager tweenManager = new TweenManager();

    public final ImageAsset sceneSettings;
    public DimensionOverlay.OverlayMode mode = DimensionOverlay.OverlayMode.DIMENSION;
    /**
     * Holds the bounding box dimensions set by refreshLabels; DIMENSION mode multiplies them by
     * conversionFromMm, so they are treated as millimetres.
     */
    public final Vector3 anchorPosition;
    public final ViewContext context;
    /**
     * When false, update still advances tweens but skips indicator placement and label layout.
     */
    public boolean autoUpdate = true;
    public static final AssetKey horsToutTexture = AppConfig.textureKey("flip_2_horsTout.png");
    public static final AssetKey normalTexture = AppConfig.textureKey("flip_2_normal.png");

    public DimensionOverlay(final BasicObj object, final ViewContext context, final MeasureStyle style) {
        super(null);
        // The accessor lets Tween.to drive this overlay through tween type 1, which onExit and
        // fadeIn use as a fade target.
        Tween.registerAccessor(DimensionOverlay.class, new OverlayTweenAccessor());
        final AssetStore sceneAssets = ServiceLocator.assets();
        this.context = context;

        setPhysicalSupport(false);
        setPhysicMode(PhysicMode.NO_PHYSIC);
        setSelectable(false);
        // Creates the three labels and the flip indicator before anything else reads them.
        applyStyle(style);

        sceneSettings = (ImageAsset) sceneAssets.get(SharedAssets.SCENE_SETTINGS);
        anchorPosition = new Vector3();

        // Starts hidden, which also clears measuredObject and selection, so nothing is measured
        // until setTarget is called.
        hide();
    }


    @Override
    public void onExit() {
        // Fades to 0 over 0.2; the tween only advances when update ticks tweenManager, so it
        // stalls if update stops being called.
        final Timeline timeline = Timeline.createSequence();
        final Tween t = Tween.to(this, 1, 0.2f);
        t.target(0.0F);
        timeline.push(t);
        timeline.start(tweenManager);
    }

    @Override
    public void onEnter() {
        fadeIn();
    }

    @Override
    public void onResume() {
        fadeIn();
    }

    @Override
    public void update(final FrameContext context) {
        super.update(context);
        // Delta time is in seconds, matching the 0.2 durations given to the fade tweens.
        final float deltaTime = Gdx.graphics.getDeltaTime();
        tweenManager.update(deltaTime);
        if (autoUpdate && getVisibility()) {
            final Camera camera = this.context.camera;
            final OrientedBox boundingBox = this.boundingBox;
            // Projects the box centre to screen space; this anchor is the point the indicator is
            // pushed away from.
            final Vector3 anchorProjected = new Vector3().set(boundingBox.center);
            camera.project(anchorProjected);
            final Vector2 anchor = new Vector2(anchorProjected.x, anchorProjected.y);

            if (!LazyFactory.indicatorLocked && measuredObject != null && measuredObject.isFlippable()) {
                final OrientedBox selectionBox = this.boundingBox;

                // Keeps a corner only when it is larger on all three axes than the current pick
                // (with a small tolerance), so the pick tends toward the corner with the highest
                // x, y and z.
                final Vector3[] corners = selectionBox.getCorners();
                final Vector3 nearestCorner = corners[0];
                for (int i = 1; i < corners.length; i++) {
                    final Vector3 currentCorner = corners[i];
                    if (VectorMath.exceeds(currentCorner.x, nearestCorner.x, 1.0E-8F)
                            && VectorMath.exceeds(currentCorner.y, nearestCorner.y, 1.0E-8F)
                            && VectorMath.exceeds(currentCorner.z, nearestCorner.z, 1.0E-8F)) {
                        nearestCorner.set(currentCorner);
                    }
                }

                final Vector3 cornerProjected = new Vector3().set(nearestCorner);
                final ScreenInfo screen = (ScreenInfo) LazyFactory.getScreen();
                final float screenWidth = screen.getWidth();
                final float screenHeight = screen.getHeight();
                camera.project(cornerProjected);
                final Vector2 cornerDirection = new Vector2(cornerProjected.x, cornerProjected.y);
                // Pushes the point 20% further from the anchor: anchor (100,100) and corner
                // (200,150) give (200,150)+(100,50)*0.2 = (220,160).
                cornerDirection.add(cornerDirection.cpy().sub(anchor).scl(0.2f));
                /* If the cornerDirection element is outside of the screen bounds,
                 * we update it with alternate coordinates from another relevant corner */
                if (cornerDirection.x + 0 >= screenWidth || cornerDirection.y + 0 >= screenHeight) {
                    // Only overflow past the right or top edge is checked; the alternate corner
                    // gets the same 20% push.
                    final Vector3 alternateCorner = this.boundingBox.getAlternateCorner(new Vector3());
                    camera.project(alternateCorner);
                    cornerDirection.set(alternateCorner.x, alternateCorner.y);
                    cornerDirection.add(cornerDirection.cpy().sub(anchor).scl(0.2f));
                }

                if (indicator.getVisibility()) {
                    final ScreenPositionComponent component =
                            (ScreenPositionComponent) indicator.getComponent(Components.SCREEN_POSITION);
                    // The indicator may lack a screen-position component, in which case it is left
                    // where it is.
                    if (component != null) {
                        component.moveTo(cornerDirection.x, cornerDirection.y);
                    }
                }
            }
            updateLabel();
        }
    }

    /**
     * Does nothing when the target is null or a selection is already set.
     */
    public void setTarget(final MeasurableObj measuredObject) {
        if (measuredObject == null || selection != null) {
            return;
        }
        this.measuredObject = measuredObject;
        // show() hides a label based on the previous mode; the refreshLabels below ends in
        // applyTransform, which shows and hides the labels for the mode reset here.
        show();
        if (startLeader != null) {
            // Leader lines belong to the previous target, so they are detached and dropped.
            removeChild(startLeader);
            startLeader = null;
        }
        if (endLeader != null) {
            removeChild(endLeader);
            endLeader = null;
        }
        // Each new target starts in DIMENSION mode, and the indicator is told so it displays the
        // matching state.
        mode = DimensionOverlay.OverlayMode.DIMENSION;
        indicator.setMode(mode);

        if (this.measuredObject != null) {
            refreshLabels();
        }
        if (measuredObject.isFlippable()) {
            indicator.showToggle();
        }
        if (measuredObject.getChildren().size > 0) {
            anchorPosition.set(new Vector3().set(
                    measuredObject.getObjectBoundingBox().size
            ));
        }
        refreshLabels();
    }

    public void applyStyle(final MeasureStyle style) {
        // Drops every child, including labels and indicator from an earlier style, before the
        // style factories build new ones.
        clearAll();
        overallLabel = style.labelFactory.create(this, style);
        dimensionLabel = style.subLabelFactory.create(this, style);
        measureLabel = style.shapeFactory.create(this, style);

        final AssetStore sceneAssets = ServiceLocator.assets();
        final ImageAsset sceneSettings1 = (ImageAsset) sceneAssets.get(horsToutTexture);
        final ImageAsset sceneSettings2 = (ImageAsset) sceneAssets.get(normalTexture);
        // The indicator receives the two flip textures declared as static keys; remove releases
        // them.
        indicator = new FlipIndicator(this, sceneSettings1, sceneSettings2);

        // Re-applies visibility so the new labels match the overlay; a hidden overlay goes through
        // hide, which clears the target.
        if (getVisibility()) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public void hide() {
        // Clearing the target and selection makes refreshLabels a no-op until setTarget is called
        // again.
        super.hide();
        this.measuredObject = null;
        this.selection = null;
    }

    @Override
    public void show() {
        super.show();
        // OVERALL draws dimensionLabel and DIMENSION draws overallLabel, so the label not used by
        // the mode is hidden.
        if (mode == DimensionOverlay.OverlayMode.OVERALL) {
            overallLabel.hide();
        } else {
            dimensionLabel.hide();
        }
    }

    public final void fadeIn() {
        final Timeline timeline = Timeline.createSequence();

        // Same tween type and duration as onExit, but toward 1.
        final Tween t = Tween.to(this, 1, 0.2f);
        t.target(1.0F);
        timeline.push(t);
        timeline.start(tweenManager);
    }

    /**
     * Update the outlines with the given scene transform.
     */
    public final void applyTransform(final Transform transform) {
        // Rebuilds the lines of the mode's outline from the camera, the current box and the
        // transform, hides the other outline, then re-lays out the text label on top.
        switch (mode) {
            case OVERALL:
                dimensionLabel.updateLines(context.camera, boundingBox, transform);
                overallLabel.hide();
                dimensionLabel.show();
                break;
            case DIMENSION:
                overallLabel.updateLines(context.camera, boundingBox, transform);
                dimensionLabel.hide();
                overallLabel.show();
                if (startLeader != null) {
                    startLeader.show();
                }
                if (endLeader != null) {
                    endLeader.show();
                }
                break;
        }
        updateLabel();
    }

    /**
     * Labels are showing information about the measurement of the object.
     * They Update the pickable elements with the values and then compute the measurements.
     */
    public final void refreshLabels() {
        // Nothing happens without a target.
        if (measuredObject != null) {
            final DimensionOverlay.OverlayMode currentMode = this.mode;
            final Model3D.DimensionUnit unit = measuredObject.settings.dimensionUnit;
            boundingBox.reset();
            // A set selection supplies the frame instead of the target; the copy keeps the
            // object's own matrix untouched by the later inverse and transform.
            final Matrix4 modelMatrix = (selection == null ?
                    measuredObject :
                    selection
            ).getMatrix().cpy();
            // Moves the object's position into the model's local frame with the inverse matrix
            // before asking for the world box.
            final Vector3 position = measuredObject.getPosition().cpy().mul(modelMatrix.cpy().inv());
            boundingBox.set(measuredObject.getWorldBoundingBox(modelMatrix, position));
            anchorPosition.set(boundingBox.getDimensions());
            switch (currentMode) {
                case OVERALL:
                    final Model3DSettings settings = measuredObject.settings;

                    // OVERALL text comes from the settings' min corner as stored, without unit
                    // conversion; max corner and offset are converted to millimetres only for the
                    // box.
                    final String xDimensionString = formatValue(settings.minCorner.x);
                    final String yDimensionString = formatValue(settings.minCorner.y);
                    final String zDimensionString = formatValue(settings.minCorner.z);
                    final String unitSymbol = new StringBuilder(" ")
                            .append(unit.symbol)
                            .toString();

                    measureLabel.setLabelTexts(xDimensionString, yDimensionString, zDimensionString, unitSymbol);
                    boundingBox.configure(
                            anchorPosition,
                            settings.maxCorner.cpy().scl(unit.conversionToMm),
                            settings.offset.cpy().scl(unit.conversionToMm)
                    );
                    break;
                case DIMENSION:
                    final Vector3 physicalDimension = measuredObject.getPhysicalDimensions();
                    final String xValString;
                    final String yValString;
                    final String zValString;
                    // Physical dimensions are used unless textOnly is set, or the box size is
                    // defined while the physical size is undefined or zero; otherwise the box size
                    // is converted out of millimetres.
                    if (!textOnly && (!VectorMath.isDefined(anchorPosition)
                            || VectorMath.isDefined(physicalDimension) && !VectorMath.isZero(physicalDimension))) {
                        if (VectorMath.isDefined(physicalDimension)) {
                            if (unit == Model3D.DimensionUnit.REBEL) {
                                physicalDimension.set(3275, 3275, 3275);
                            }
                            xValString = formatValue(physicalDimension.x);
                            yValString = formatValue(physicalDimension.y);
                            zValString = formatValue(physicalDimension.z);
                        } else {
                            // Undefined physical dimensions leave the three values blank while the
                            // unit symbol is still shown.
                            xValString = "";
                            yValString = "";
                            zValString = "";
                        }
                    } else {
                        xValString = formatValue(anchorPosition.x * unit.conversionFromMm);
                        yValString = formatValue(anchorPosition.y * unit.conversionFromMm);
                        zValString = formatValue(anchorPosition.z * unit.conversionFromMm);
                    }
                    final String symbolWithSpace = new StringBuilder(" ")
                            .append(unit.symbol).toString();
                    measureLabel.setLabelTexts(xValString, yValString, zValString, symbolWithSpace);
                    boundingBox.configure(
                            anchorPosition,
                            Vector3.Zero.cpy(),
                            Vector3.Zero.cpy()
                    );
                    break;
            }
            // Uses the same matrix that built the box so the outline lines up with the object.
            applyTransform(new Transform(modelMatrix.val));
        }
    }

    /**
     * Export the string format with limited decimals of a float.
     *
     * @param value Value to display on an overlay label.
     * @return A String representation.
     */
    public final String formatValue(final float value) {
        // Truncates to one decimal rather than rounding: 3.179f gives "3.179", the dot is at index
        // 1, and substring(0, 3) returns "3.1". NaN and Infinity have no dot and come back
        // unchanged.
        final String stringValue = Float.toString(value);
        final int indexRemove = stringValue.indexOf('.');
        return indexRemove != -1 ? stringValue.substring(0, indexRemove + 2) : stringValue;
    }

    /**
     * Update the label {@link LabelledObj labelledObj} which has its component updated when labels values are
     * computed.
     */
    public final void updateLabel() {
        // A hidden label skips layout; otherwise it is placed against the outline the mode draws.
        if (measureLabel.getVisibility()) {
            switch (mode) {
                case OVERALL:
                    measureLabel.updateLabels(context.camera, dimensionLabel);
                    break;
                case DIMENSION:
                    measureLabel.updateLabels(context.camera, overallLabel);
                    break;
            }
        }
    }

    @Override
    public void remove() {
        final AssetStore sceneAssets = ServiceLocator.assets();

        // Releases the two flip textures after the children are removed.
        super.remove();
        sceneAssets.release(horsToutTexture);
        sceneAssets.release(normalTexture);
    }

    public enum OverlayMode {
        OVERALL, DIMENSION;

        public OverlayMode next() {
            // Flips between the two modes: OVERALL gives DIMENSION, DIMENSION gives OVERALL.
            return this == OVERALL ? DIMENSION : OVERALL;
        }
    }
}
