/*
 * Snapshot of a Model3D's display settings, copying its vectors and substituting defaults where
 * optional values are null.
 */
package app.scene.model;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.config.DisplayConfiguration;

public class Model3DSettings {
	public final boolean showAxes;
	public final Vector3 minCorner;
	public final Vector3 maxCorner;
	public final Model3D.DimensionUnit dimensionUnit;
	public final boolean showMarkers;
	public final Vector3 offset;
	public final Model3D.MarkerCenter markerCenter;
	public final Model3D.AxisPosition xAxisPosition;
	public final Model3D.AxisPosition yAxisPosition;
	public final Model3D.AxisPosition zAxisPosition;
	public final Vector3 defaultPosition;
	public final boolean isTopDown;
	public final DisplayConfiguration unitSystem;
	public final boolean isCentered;
 
	public Model3DSettings(final Model3D model3D) {
		minCorner = model3D.minCorner.cpy();
		maxCorner = model3D.maxCorner.cpy();
		// offset is minCorner minus position minus maxCorner: min (0,0,0), position (1,2,3) and
		// max (4,4,4) give (-5,-6,-7).
		offset = minCorner.cpy().sub(model3D.getPosition()).sub(maxCorner);
		dimensionUnit = model3D.dimensionUnit;
		showAxes = model3D.showAxes;
		showMarkers = model3D.showMarkers;
 
		// Null positions fall back to CENTER for the marker and the x and z axes, and to FRONT for
		// the y axis.
		markerCenter = model3D.markerCenter != null ? model3D.markerCenter : Model3D.MarkerCenter.CENTER;
 
		xAxisPosition = model3D.xAxisPosition != null ? model3D.xAxisPosition : Model3D.AxisPosition.CENTER;
 
		yAxisPosition = model3D.yAxisPosition != null ? model3D.yAxisPosition : Model3D.AxisPosition.FRONT;
 
		zAxisPosition = model3D.zAxisPosition != null ? model3D.zAxisPosition : Model3D.AxisPosition.CENTER;
		// A missing default position becomes the origin.
		defaultPosition = model3D.defaultPosition != null ? model3D.defaultPosition.cpy() : new Vector3();
		isTopDown = model3D.topDown;
		// The display configuration is kept by reference, unlike the copied vectors.
		unitSystem = model3D.displayConfiguration;
		isCentered = model3D.centered;
	}
}
