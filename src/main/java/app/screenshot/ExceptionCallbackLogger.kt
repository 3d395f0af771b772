/*
 * Mask-processing error callback that passes each exception to the error handler of its owner's
 * owner at SILENT severity rather than DISPLAYED.
 */
package app.screenshot

import app.engine.tasks.MaskProcessor
import app.base.shared.model.logic.errors.ErrorEvent.Report as ErrorReport
import app.base.shared.model.logic.errors.ErrorEvent.Severity as ErrorLevel

public class ExceptionCallbackLogger(public val owner: UpdateCaptureCameraConsumer) :
    MaskProcessor.ErrorCallback {

    override fun onError(e: Exception) {
        owner.owner.errorHandler.handle(ErrorReport(ErrorLevel.SILENT, e))
    }
}
