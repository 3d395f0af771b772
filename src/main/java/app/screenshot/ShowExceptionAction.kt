/*
 * Controller operation that ignores its holder and passes its stored controller and exception to
 * ScreenshotController.reportScreenshotError.
 */
package app.screenshot

internal class ShowExceptionAction(
    private val controller: ScreenshotController,
    private val exception: Exception
) : Function1<ConfigureCaptureHolder, Unit> {

    override fun invoke(it: ConfigureCaptureHolder) {
        ScreenshotController.reportScreenshotError(controller, exception)
    }
}
