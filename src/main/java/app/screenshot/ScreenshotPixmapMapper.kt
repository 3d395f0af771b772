/*
 * Wraps a captured Pixmap in a new CaptureState and queues a ConfigureCaptureSettingsRunnable to
 * fill its fields. It then returns that state at once, whether or not the operation has run yet.
 */
package app.screenshot

import app.capture.CaptureState
import com.badlogic.gdx.graphics.Pixmap
import io.reactivex.rxjava3.functions.Function

public class ScreenshotPixmapMapper(public val controller: ScreenshotController) :
    Function<Pixmap, CaptureState> {

    public override fun apply(pixmap: Pixmap): CaptureState {
        val captureState: CaptureState = CaptureState(pixmap)
        controller.controllerOp(ConfigureCaptureSettingsRunnable(this, captureState))
        return captureState
    }
}
