/*
 * Subscribes on construction to the scene's result stream. Each result reaches, on the main
 * thread, a consumer that updates the capture, and errors go to a silent consumer. dispose() ends
 * the subscription.
 */
package app.screenshot

import app.analytics2.AppController
import app.analytics2.navigation.Section
import app.base.shared.model.logic.errors.ErrorEvent
import engine.scene.SceneBridge
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/** Listens, for a configurator session, to the verticality's results (SceneBridge.upResults): each updates the user's capture. */
class CaptureOwner(val outer: ScreenshotController) {
    val errorHandler = ErrorHandler()

    private val disposable = SceneBridge.upResults.observeOn(AndroidSchedulers.mainThread())
        .subscribe(UpdateCaptureCameraConsumer(this), SilentErrorConsumer(this))

    /**
     * Until this is called, the subscription lasts as long as the stream does.
     */
    fun dispose() = disposable.dispose()

    /** Errors go to the app's implementation; a section shows on the configurator's screen. */
    inner class ErrorHandler {
        fun handle(report: ErrorEvent.Report) = AppController.implementation.report(report)

        // Does nothing when the host has no view.
        fun showSection(section: Section) = outer.host.view?.showSection(section)
    }
}
