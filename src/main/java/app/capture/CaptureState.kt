/*
 * Wraps an engine Pixmap whose details are all nullable and set after construction: the request,
 * the configuration and toolbox target shown, and its names and label.
 */
package app.capture

import app.screenshot.ScreenshotController
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget

/** A picture that the engine took ([pixmap]), with the request it answers and what it shows. */
class CaptureState(val pixmap: Pixmap) {
    var request: ScreenshotController.ScreenshotRequest? = null
    var configuration: Configuration? = null
    var target: ToolboxTarget? = null
    var configurationName: String? = null
    var name: String? = null
    var label: String? = null
}
