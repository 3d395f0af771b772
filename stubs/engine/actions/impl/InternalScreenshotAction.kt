// Stand-in for the 3D engine's screenshot action (see engine.actions.ActionDispatcher).
package engine.actions.impl

import engine.actions.ActionDispatcher
import engine.actions.DataUpdateAction

class InternalScreenshotAction(engine: ActionDispatcher.Engine) : DataUpdateAction(engine) {
    override fun run() = engine.takeScreenshot()
}
