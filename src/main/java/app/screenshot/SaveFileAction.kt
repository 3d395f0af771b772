/*
 * Passes a screenshot file to the controller, then queues a refresh; the finally block queues it
 * even when onScreenshotReceived throws.
 */
package app.screenshot

import java.io.File

public class SaveFileAction(public val controller: ScreenshotController) :
    Function1<File, Unit> {

    public override fun invoke(file: File) {
        try {
            controller.onScreenshotReceived(file)
        } finally {
            controller.controllerOp(RefreshControllerAction.instance)
        }
    }
}
