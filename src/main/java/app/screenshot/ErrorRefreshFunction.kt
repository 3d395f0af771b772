/*
 * Reports the throwable to the app controller at SILENT severity, then queues RefreshAction on the
 * screenshot controller, so a failure still ends in a refresh.
 */
package app.screenshot

import app.analytics2.AppController
import app.base.shared.model.logic.errors.ErrorEvent

public class ErrorRefreshFunction(public val controller: ScreenshotController) :
    Function1<Throwable, Unit> {

    public override fun invoke(e: Throwable) {
        AppController.implementation().report(ErrorEvent.Report(ErrorEvent.Severity.SILENT, e))
        controller.controllerOp(RefreshAction.instance)
    }
}
