package app.screenshot

import app.analytics2.AppController
import app.base.shared.model.logic.errors.ErrorEvent
import app.exceptions.DisplayableException
import app.model.screenshot.ScreenshotType
import app.screenshot.ui.scripts.ScreenshotDelivery
import app.screenshot.ui.scripts.ScriptCallback
import app.view.options.ChooserOption
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import engine.actions.ActionDispatcher
import engine.actions.impl.ScreenshotOverlayAction
import engine.model.ModelPart
import engine.overlay.OverlayInfo
import engine.render.ScreenshotTarget
import java.io.File
import java.io.Serializable

/**
 * Screenshot configurator.
 */
class ScreenshotController : ConfiguratorBase(),
    ScreenshotFileProvider {
  @JvmField
  var state: State = State.IDLE

  @JvmField
  var screenshotFile: File? = null

  // region ScreenshotFileProvider

  /**
   * Returns the screenshot file, or null when there is none or it does not exist.
   */
  override fun getScreenshotFile(): File? {
    // Local copy so the null check and exists() test apply to one value even if the field is
    // reassigned meanwhile.
    val screenshotFile = screenshotFile
    return if (screenshotFile === null || !screenshotFile.exists()) null else screenshotFile
  }

  // endregion

  fun onScreenshotReceived(screenshotFile: File?) {
    // A screenshot is accepted only after capture was triggered; in any other state it is reported
    // silently and dropped.
    if (state === State.WAITING_RESULT) {
      this.screenshotFile = screenshotFile
      sendAction { cache: ControllerCache ->
        val callback = cache.scripts
        // Script delivery takes precedence: when scripts want the screenshot, neither the project
        // save nor the 2D configurators are notified.
        var wasHandled = false
        if (callback.isScreenshotEnabled()) {
          println("TalrerelScripts : Screenshot received for" + callback.name())
          callback.loadingDialog?.hideLoadingDialog()
          callback.deliveries.request(
              ScriptCallback.ScreenshotDeliveryType.ASYNCH_SCREENSHOT,
              ScreenshotDelivery(callback)
          )
          wasHandled = true
        }
        if (!wasHandled) {
          // Local copy lets the compiler smart-cast the mutable request field inside the lambda.
          val request = request
          if (request == null) {
            val screenshotError = IllegalStateException("Received a screenshot, but no screenshot request is available.")
            AppController.implementation().report(ErrorEvent.Report(ErrorEvent.Severity.SILENT, screenshotError))
          } else if (request.screenshotType.isProjectScreenshot) {
            // Project screenshots need a file to save, so a null file fails here instead of inside
            // the catalog call.
            if (screenshotFile == null) {
              throw IllegalArgumentException("Screenshot file is isRequired for project screenshots.")
            }
            AppController.catalogAccess.saveProjectScreenshot(screenshotFile, request.option!!)
          } else {
            for (configurator2D in cache.views2D.configurators) {
              configurator2D.onScreenshotCaptured()
            }
          }
        }
      }
    } else {
      val screenshotError = IllegalStateException("Received a screenshot, but no screenshots should have been loading.")
      AppController.implementation().report(ErrorEvent.Report(ErrorEvent.Severity.SILENT, screenshotError))
    }
    // Without internal screenshots an overlay was used for capture; it is cleared here with an
    // empty OverlayInfo.
    if (!ModelConfiguration.areInternalScreenshotsEnabled) {
      val dispatcher = ActionDispatcher.instance
      val updateAction = ScreenshotOverlayAction(dispatcher.engine)
      updateAction.overlay = OverlayInfo(null, null, false, null)
      dispatcher.dispatch(updateAction)
    }
    // Runs on every path, including rejected screenshots, so the controller always ends back at
    // IDLE.
    updateState(State.IDLE)
  }

  fun updateState(newState: State) {
    val previousState = state
    // Repeated transitions to the same state are ignored so the hiding key is not added or removed
    // twice.
    if (newState === previousState) {
      return
    }
    state = newState
    // Registers the screenshot key on the panel when leaving the idle state and removes it when back to idle.
    sendAction { cache: ControllerCache ->
      if (previousState === State.IDLE) {
        val panel = cache.panel
        panel.hidingKeys.add("Screenshot")
        panel.refreshVisibility()
      } else if (state === State.IDLE) {
        val panel = cache.panel
        panel.hidingKeys.remove("Screenshot")
        panel.refreshVisibility()
      }
    }
  }

  /**
   * Start to request a screenshot with the given parameters, if no screenshot is in progress.
   *
   * @param screenshotType The type of screenshot.
   */
  fun requestScreenshot(
      screenshotType: ScreenshotType,
      option: ChooserOption?,
      type: ScreenshotTarget?,
      part: ModelPart?
  ) {
    // Requests made while a screenshot is in progress are ignored, not queued.
    if (state === State.IDLE) {
      // The state leaves IDLE before the request is stored, which also hides the panel through
      // updateState.
      updateState(State.WAITING_3D_STATE)
      request = ScreenshotRequest(screenshotType, option)
      sendAction(ScreenshotStartAction)
      sendAction(ScreenshotTextAction(this, type, part))
    }
  }

  @JvmField
  var request: ScreenshotRequest? = null

  /** The configurator whose session's project ([ConfiguratorPresenter.Session.database]) the pictures are of. */
  val host get() = cache!!.captureHolder!!.controller

  /** Puts the project in [mode] unless it is in it already; true when it switched. */
  fun applyMode3d(mode: Mode3d): Boolean {
    val project = host.session.database
    if (project.mode3d == mode) return false
    host.session.setMode(project, mode)
    host.view?.reloadView()
    return true
  }

  /**
   * Current state of the screenshot.
   */
  enum class State {
    /** No screenshot in progress.  */
    IDLE,

    /** Waiting for the 3D state before capturing the screenshot.  */
    WAITING_3D_STATE,

    /** We requested a screenshot and are waiting for it.  */
    WAITING_RESULT
  }

  /**
   * Serializable so the pending request can be kept with saved state.
   */
  class ScreenshotRequest(
      var screenshotType: ScreenshotType = ScreenshotType.SCREENSHOT,
      var option: ChooserOption? = null
  ) : Serializable

  companion object {
    fun reportScreenshotError(
        controller: ScreenshotController,
        throwable: Throwable?
    ) {
      // Returns to IDLE first so a new request can start even though this one failed.
      controller.updateState(State.IDLE)
      val errorMessage = Model.instance().text(Strings.ERROR_SCREENSHOT_CREATION)
      val errorEvent = ErrorEvent.Report(
          ErrorEvent.Severity.DISPLAYED,
          DisplayableException(errorMessage, throwable)
      )
      AppController.implementation().report(errorEvent)
      controller.sendAction(ScreenshotFailureAction)
    }
  }
}
