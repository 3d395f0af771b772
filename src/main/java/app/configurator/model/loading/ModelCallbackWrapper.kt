/*
 * Adapts a Model3D callback to a PartLoadCallback, so the scene's loaded signal ends a part load.
 */
package app.configurator.model.loading

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

/** Hands the scene's loaded call to a [PartLoadCallback]. */
class ModelCallbackWrapper(private val callback: PartLoadCallback) : Model3D.Callback {
    override fun onLoaded() = callback.onLoaded()
}
