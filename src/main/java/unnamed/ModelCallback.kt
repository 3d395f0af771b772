/*
 * Passes a scene load error on to the configurator controller's load-error handling, wrapping the
 * cause in an Exception whose message names the load kind and the target id.
 */
package unnamed

import app.configurator.model.ConfiguratorCache
import app.configurator.model.loading.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import engine.scene.SceneBridge

/** The scene's error for a load of models ([kind] 0) or of parametrics (1): the load fails. */
class ModelCallback(
    private val kind: Int,
    private val targetId: Long,
    private val controller: ConfiguratorController,
    private val cache: ConfiguratorCache,
    private val parts: List<BasePart>,
    private val item: PartChooserItem?
) : SceneBridge.ErrorCallback {
    /**
     * Any kind other than 0 is reported as parametrics; for example, kind 1 with id 42 gives
     * "Loading the parametrics of 42 failed".
     */
    override fun onError(error: Exception) = controller.handleLoadError(
        cache, Exception("Loading the ${if (kind == 0) "models" else "parametrics"} of $targetId failed", error), targetId, parts, item
    )
}
