/*
 * Casts each value to Throwable, reports it at SILENT severity through the app controller, then
 * sends ScreenshotResetAction to the screenshot controller.
 */
package app.screenshot

import app.analytics2.AppController
import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

public class ShowErrorConsumer<T : Any>(public val controller: ScreenshotController) :
    Consumer<T> {

    public override fun accept(t: T) {
        val e: Throwable = t as Throwable
        AppController.implementation().report(ErrorEvent.Report(ErrorEvent.Severity.SILENT, e))
        controller.sendAction(ScreenshotResetAction)
    }
}
