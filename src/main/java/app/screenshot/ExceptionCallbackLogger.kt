package app.screenshot

import app.engine.tasks.MaskProcessor
import app.errors.reports.ErrorLevel
import app.errors.reports.ErrorReport

/**
 * Reports mask processing errors silently through the camera consumer's owner.
 */
public class ExceptionCallbackLogger(public val owner: UpdateCaptureCameraConsumer) :
    MaskProcessor.ErrorCallback {

    override fun onError(e: Exception) {
        owner.owner.errorHandler.handle(ErrorReport(ErrorLevel.SILENT, e))
    }
}
