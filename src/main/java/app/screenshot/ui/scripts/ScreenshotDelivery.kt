/*
 * Invokes the script's screenshot callback if one is set; otherwise delivery does nothing.
 */
package app.screenshot.ui.scripts

/** Hands the screenshot that the controller holds to the running script. */
class ScreenshotDelivery(val callback: ScriptCallback) {
    fun deliver(type: ScriptCallback.ScreenshotDeliveryType) {
        callback.onScreenshot?.invoke()
    }
}
