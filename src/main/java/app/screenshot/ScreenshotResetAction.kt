package app.screenshot

/**
 * Notifies the dialog manager that the screenshot failed.
 */
object ScreenshotResetAction : (ControllerCache) -> Unit {
  override fun invoke(cache: ControllerCache) {
    // Identical to ScreenshotFailureAction: this also calls reportScreenshotFailure.
    cache.dialogs.reportScreenshotFailure()
  }
}
