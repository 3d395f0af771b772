/*
 * Asks the cache's text source for the screenshot text under a fixed key, with a callback holding
 * this action and the cache.
 */
package app.screenshot

import engine.model.ModelPart
import engine.render.ScreenshotTarget

class ScreenshotTextAction(
    val screenshotController: ScreenshotController,
    val screenshotTarget: ScreenshotTarget?,
    val configPoint: ModelPart?
) : (ControllerCache) -> Unit {
  override fun invoke(cache: ControllerCache) {
    cache.texts.request(
        "SCREENSHOT_TEXT",
        ScreenshotTextCallback(this, cache)
    )
  }
}
