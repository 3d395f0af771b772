/*
 * Opens a config-point target on the owner's panel for each config point the scene emits. When the
 * configurator point-of-interest menu is enabled and the panel is in configuration mode, the
 * target type is narrowed to match the panel's current target. The point's mode, clicked part,
 * targets and forced parts then travel in the target's config-point info.
 */
package app.screenshot

import app.screenshot.panel.PanelState
import app.screenshot.panel.PanelTarget
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import engine.scene.ConfigPointData
import io.reactivex.rxjava3.functions.Consumer

class ConfigPointConsumer(
    val owner: ConfigPointSubscription
) : Consumer<ConfigPointData> {
  override fun accept(partPoint: ConfigPointData) {
    if (partPoint !== null) {
      val navigator = owner.controller.panel
      var target = PanelTarget.Type.TARGET_CONFIG_POINT
      // In configuration mode, the new target keeps only the content that the current target includes.
      val showingPartPointMenu = (ModelConfiguration.isConfiguratorInAppPoiEnabled
          && navigator.mode === PanelState.Mode.CONFIGURATION)
      if (showingPartPointMenu) {
        val snapshot = navigator.currentTarget
        if (snapshot != null) {
          // A current target without shades gives the accessories variant, and one with shades but
          // no accessories gives the shades variant. One with both, or no current target, keeps
          // the general type.
          if (!snapshot.type.includeShades) {
            target = PanelTarget.Type.TARGET_CONFIG_POINT_ACCESSORIES
          } else if (!snapshot.type.includeAccessories) {
            target = PanelTarget.Type.TARGET_CONFIG_POINT_SHADES
          }
        }
      }
      val id = partPoint.id
      val category = listOf(id)
      val createMode = partPoint.mode
      val clickedPart = partPoint.clickedPartId
      // The target IDs and names are copied into new lists before they reach the panel target.
      val availableParts = ArrayList(partPoint.targetIDs)
      val excludedParts = ArrayList(partPoint.targetNames)
      val forcedParts = partPoint.forced
      navigator.showTarget(
          PanelTarget(
              target,
              id,
              category,
              showingPartPointMenu,
              PanelTarget.ConfigPointInfo(createMode, clickedPart, availableParts, excludedParts, forcedParts)
          ),
          true
      )
    }
  }
}
