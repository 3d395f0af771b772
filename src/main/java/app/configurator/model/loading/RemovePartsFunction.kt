/*
 * Entry point for removal: each call wraps the list in a RemovePartsAction and runs it through the
 * controller's withCache.
 */
package app.configurator.model.loading

import app.scene.preload.PartRemovingData
import com.talrerel.osmose.core.model.objects.server.BasePart

class RemovePartsFunction(val controller: ConfiguratorController,
                          val loadContext: PartRemovingData,
                          val loadingParts: MutableSet<BasePart>) : (List<BasePart>) -> Unit {
  override fun invoke(partsToRemove: List<BasePart>) {
    controller.withCache(RemovePartsAction(this, partsToRemove))
  }
}
