/*
 * Wraps a mask-processing exception in a ShowExceptionAction and queues it on the controller
 * reached through the task's chain of parents.
 */
package app.screenshot

import app.engine.tasks.MaskProcessor

public class ScreenshotErrorCallback(public val task: ScreenshotMaskTask) :
    MaskProcessor.ErrorCallback {

    public override fun onError(e: Exception) {
        val controller = task.parent.parent.owner.outer
        controller.controllerOp(ShowExceptionAction(controller, e))
    }
}
