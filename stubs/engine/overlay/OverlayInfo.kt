// Stand-in data of the 3D engine (see engine.actions.ActionDispatcher): the overlay drawn over a
// screenshot, its text for the target and part, shown or not.
package engine.overlay

import engine.model.ModelPart
import engine.render.ScreenshotTarget

class OverlayInfo(val text: String?, val target: ScreenshotTarget?, val visible: Boolean, val part: ModelPart?)
