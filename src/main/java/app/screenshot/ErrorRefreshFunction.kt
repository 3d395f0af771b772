package app.screenshot

import app.analytics2.AppController
import app.errors.reports.ErrorLevel
import app.errors.reports.ErrorReport

/**
 * On error, reports silently and then refreshes the controller so the screen recovers.
 */
public class ErrorRefreshFunction(public val controller: ScreenshotController) :
    Function1<Throwable, Unit> {

    public override fun invoke(e: Throwable) {
        AppController.alerts().handle(ErrorReport(ErrorLevel.SILENT, e))
        controller.controllerOp(RefreshAction.instance)
    }
}
