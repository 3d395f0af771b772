package app.screenshot

import app.configurator.model.loading.DialogManager

/**
 * Prepares the UI to receive the screenshot.
 */
object ScreenshotStartAction : (ControllerCache) -> Unit {
  /**
   * The loading dialog stays up until a script handler or the failure action dismisses it.
   */
  override fun invoke(cache: ControllerCache) {
    val dialogManager = cache.dialogs
    dialogManager.showLoadingDialog(DialogManager.DialogType.SCREENSHOT, null)
  }
}
