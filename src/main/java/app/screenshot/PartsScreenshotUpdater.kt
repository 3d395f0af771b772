/*
 * Has each cached 2D configurator prepare a screenshot, and the project flag is false when the
 * controller holds no request.
 */
package app.screenshot

class PartsScreenshotUpdater(
    val owner: ScreenshotToDoConsumer
) : (ControllerCache) -> Unit {
  override fun invoke(cache: ControllerCache) {
    for (configurator2D in cache.views2D.configurators) {
      configurator2D.prepareScreenshot(
          owner.owner.request?.screenshotType?.isProjectScreenshot ?: false
      )
    }
  }
}
