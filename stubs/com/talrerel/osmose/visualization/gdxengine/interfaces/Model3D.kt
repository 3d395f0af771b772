// Stand-in for the 3D engine's model description (see engine.scene.SceneBridge): the file of a
// model, where it goes in the scene and how its dimensions show. The engine itself, which reads
// the file, is not rebuilt.
package com.talrerel.osmose.visualization.gdxengine.interfaces

import app.config.DisplayConfiguration
import app.engine.io.source.ModelSource
import com.badlogic.gdx.math.Vector3

/**
 * The model in [path], named [modelName], at the anchor [anchorId] of the instance [parentInstanceID] in
 * the configuration [sceneId]; [partId] is the part it shows.
 */
open class Model3D<T>(
    @JvmField val path: T,
    @JvmField val modelName: String,
    @JvmField val anchorId: String,
    @JvmField val sceneId: Long,
    @JvmField val parentInstanceID: Long,
    @JvmField val partId: Long,
) {
    /** Where the model stands in the scene. */
    val position = Vector3()

    @JvmField var minCorner = Vector3()
    @JvmField var maxCorner = Vector3()
    @JvmField var defaultPosition: Vector3? = null
    @JvmField var dimensionUnit: DimensionUnit? = null
    @JvmField var showAxes = false
    @JvmField var showMarkers = false
    @JvmField var markerCenter: MarkerCenter? = null
    @JvmField var xAxisPosition: AxisPosition? = null
    @JvmField var yAxisPosition: AxisPosition? = null
    @JvmField var zAxisPosition: AxisPosition? = null
    @JvmField var topDown = false
    @JvmField var displayConfiguration: DisplayConfiguration? = null
    @JvmField var centered = false

    /** Editor data (app.editor.commands): a hidden model, one the user may customise, its
     * bytes or object when they don't come from [path], its JSON params and extra data. */
    @JvmField var hidden = false
    @JvmField var customizable = false
    @JvmField var source: ModelSource? = null
    @JvmField var paramsData: String? = null
    @JvmField var extraData: String? = null

    /** What the model's reader takes: the model at [path]. */
    fun getContent(): Any? = path

    enum class DimensionUnit { MILLIMETER, CENTIMETER, METER, REBEL }

    enum class MarkerCenter { CENTER }

    enum class AxisPosition { CENTER, FRONT, BACK }

    /** Called once the scene holds the models of a load. */
    fun interface Callback {
        fun onLoaded()
    }
}
