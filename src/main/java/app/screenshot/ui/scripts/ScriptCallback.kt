/*
 * Holds the state of a running script; a non-null scriptName is what turns screenshot delivery to
 * the script on.
 */
package app.screenshot.ui.scripts

import app.configurator.model.loading.DialogManager

/**
 * The script that the screenshot generator replays (script.json), as the screenshot controller
 * sees it: while one runs, its screenshots are delivered to it rather than to the screen.
 */
class ScriptCallback {
    enum class ScreenshotDeliveryType { ASYNCH_SCREENSHOT }

    /** The running script's name; null while none runs. */
    var scriptName: String? = null

    /** The loading dialog that the script keeps up between its steps. */
    var loadingDialog: DialogManager? = null

    /** What the script does with each delivered screenshot. */
    var onScreenshot: (() -> Unit)? = null

    val deliveries = Deliveries()

    /**
     * True exactly while a script name is set; name gives an empty string otherwise.
     */
    fun isScreenshotEnabled(): Boolean = scriptName != null

    fun name(): String = scriptName.orEmpty()

    class Deliveries {
        // Delivers right away on the calling thread; nothing is queued.
        fun request(type: ScreenshotDeliveryType, delivery: ScreenshotDelivery) = delivery.deliver(type)
    }
}
