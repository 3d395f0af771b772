/*
 * Holds what a finished load needs: the cache, the target id, the parts and an optional chosen
 * item, which may be null. It passes all of them unchanged to the controller's onPartsLoaded.
 */
package app.configurator.model.loading

import app.configurator.model.ConfiguratorCache
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart

/** Ends a load once the scene holds its models. */
class PartLoadCallback(
    private val controller: ConfiguratorController,
    private val cache: ConfiguratorCache,
    private val targetId: Long,
    private val parts: List<BasePart>,
    private val item: PartChooserItem?
) {
    fun onLoaded() = controller.onPartsLoaded(cache, targetId, parts, item)
}
