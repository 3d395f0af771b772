/*
 * Keeps a removal action, a cache and one part until the scene bridge calls onDone. It then
 * reports that part removed to the action's parent controller, passing the parent itself along.
 */
package app.configurator.model.loading

import app.configurator.model.ConfiguratorCache
import com.talrerel.osmose.core.model.objects.server.BasePart
import engine.scene.SceneBridge

/** Ends the removal of one part once the scene no longer holds it. */
class PartRemovedCallback(
    private val removeAction: RemovePartsAction,
    private val cache: ConfiguratorCache,
    private val part: BasePart
) : SceneBridge.Callback {
    override fun onDone() = removeAction.parent.controller.onPartRemoved(cache, removeAction.parent, part)
}
