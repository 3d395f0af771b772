/*
 * Removes parts, run against the cache. It records FINISH_CACHE_UNLOADING, adds the parts to the
 * shared loading set and moves the controller to LOADING_PART_DATA. When the bridge is available,
 * each part whose type has ordinal 1 is removed from the 3D scene with success and error
 * callbacks. Any other part, or any part while the bridge is unavailable, is logged and reported
 * silently unless the removal is cascading.
 */
package app.configurator.model.loading

import app.analytics2.AppController
import app.configurator.model.ConfiguratorCache
import app.configurator.model.scene.SceneRefreshAction
import app.base.shared.model.logic.errors.ErrorEvent
import app.reporting.Report
import app.reporting.ReportLog
import app.transitions.Transitions
import com.talrerel.osmose.core.model.objects.server.BasePart
import engine.scene.SceneBridge

class RemovePartsAction(val parent: RemovePartsFunction, private val partsToRemove: List<BasePart>) : (ConfiguratorCache) -> Unit {
  override fun invoke(cache: ConfiguratorCache) {
    // Requires loadContext.part to be set; the !! throws before any part is handled.
    cache.transitions.record(Transitions.Event.FINISH_CACHE_UNLOADING, parent.loadContext.originalConfig, parent.loadContext.part!!, parent.loadContext.partChooserItem)
    parent.loadingParts.addAll(partsToRemove)
    parent.controller.state = ConfiguratorController.State.LOADING_PART_DATA
    for (part in partsToRemove) {
      var whatRemoved = false
      val type = part.partType()
      if (type != null && type.ordinal == 1) {
        val location = part.relationship().location()
        if (SceneBridge.isAvailable()) {
          cache.transitions.record(
              Transitions.Event.WILL_REMOVE_FROM_3D,
              parent.loadContext.originalConfig,
              part,
              parent.loadContext.partChooserItem
          )
          cache.sceneQueue.schedule(SceneRefreshAction(cache.sceneQueue))
          SceneBridge.removePart(
              location.firstTargetAsAnchor().targetFor3D(),
              parent.loadContext.originalConfig.instanceId(),
              location.parentId,
              false,
              PartRemovedCallback(this, cache, part),
              RemovePartCallback(this, cache, part)
          )
          whatRemoved = true
        }
      }
      if (!whatRemoved && !parent.loadContext.cascading) {
        val reporter = AppController.implementation()
        val error = ErrorEvent.Report(
            ErrorEvent.Severity.SILENT, IllegalArgumentException(
            "ConfiguratorModel.removeParts() called with invalid part"
        )
        )
        val reportLog = ReportLog(Report.PartsDetails(listOf(part)))
        // Failures while building or adding the log lines are swallowed, so the report below is
        // still sent.
        try {
          val lines = ArrayList<String>()
          reportLog(lines)
          AppController.implementation()
              .addLogLines(lines)
        } catch (e: Throwable) {
        }
        reporter.report(error)
      }
    }
  }
}
