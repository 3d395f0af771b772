/*
 * Checks the internal-screenshots setting on each call, so a change to it applies to the next
 * capture's text.
 */
package app.screenshot

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import engine.actions.ActionDispatcher
import engine.actions.impl.ScreenshotOverlayAction
import engine.overlay.OverlayInfo

/**
 * Takes the screenshot's text: without internal screenshots the engine draws it as the overlay of
 * the action's target and part; then the capture goes on.
 */
class ScreenshotTextCallback(val action: ScreenshotTextAction, val cache: ControllerCache) {
    fun onText(text: String?) {
        if (!ModelConfiguration.areInternalScreenshotsEnabled) {
            val dispatcher = ActionDispatcher.instance
            dispatcher.dispatch(ScreenshotOverlayAction(dispatcher.engine).also {
                // The third argument says whether there is text, so a null text gives false.
                it.overlay = OverlayInfo(text, action.screenshotTarget, text != null, action.configPoint)
            })
        }
        // Runs on every call, whether or not an overlay was dispatched.
        ScreenshotToDoConsumer(action.screenshotController).accept(true)
    }
}
