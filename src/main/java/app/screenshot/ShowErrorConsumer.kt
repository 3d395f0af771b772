package app.screenshot

import app.analytics2.AppController
import app.errors.reports.ErrorLevel
import app.errors.reports.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports any error silently and then resets the screenshot controller, so a failed capture leaves
 * no half-finished state.
 */
public class ShowErrorConsumer<T>(public val controller: ScreenshotController) :
    Consumer<T> {

    public override fun accept(t: T) {
        // Throws ClassCastException if the emitted value is not a Throwable.
        val e: Throwable = t as Throwable
        AppController.alerts().handle(ErrorReport(ErrorLevel.SILENT, e))
        controller.controllerOp(ScreenshotResetAction.instance)
    }
}
