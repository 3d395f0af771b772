// Stand-in for the 3D engine's overlay action (see engine.actions.ActionDispatcher): sets the overlay.
package engine.actions.impl

import engine.actions.ActionDispatcher
import engine.actions.DataUpdateAction
import engine.overlay.OverlayInfo

class ScreenshotOverlayAction(engine: ActionDispatcher.Engine) : DataUpdateAction(engine) {
    var overlay: OverlayInfo? = null

    override fun run() {
        engine.overlay = overlay
    }
}
