/*
 * Error callback for removing one part from the 3D scene. It forwards the failure to the
 * controller's handleError with the removal's target id, the part as a one-element list, the
 * chooser item and the cascading flag.
 */
package app.configurator.model.loading

import app.configurator.model.ConfiguratorCache
import com.talrerel.osmose.core.model.objects.server.BasePart
import engine.scene.SceneBridge

class RemovePartCallback(
  private val removeAction: RemovePartsAction,
  private val configurator: ConfiguratorCache,
  private val part: BasePart
) : SceneBridge.ErrorCallback {
  override fun onError(error: Exception) {
    val controller = removeAction.parent.controller
    val loadContext = removeAction.parent.loadContext
    val targetId = loadContext.originalConfig.instanceId()
    val parts = listOf(part)
    val item = loadContext.partChooserItem
    controller.handleError(
      configurator,
      error,
      targetId,
      parts,
      item,
      true,
      true,
      loadContext.cascading
    )
  }
}
