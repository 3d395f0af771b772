package app.screenshot

/**
 * Notifies the dialog manager that the screenshot failed.
 */
object ScreenshotFailureAction : (ControllerCache) -> Unit {
  override fun invoke(cache: ControllerCache) {
    // Shares its dialog call with ScreenshotResetAction.
    cache.dialogs.reportScreenshotFailure()
  }
}
