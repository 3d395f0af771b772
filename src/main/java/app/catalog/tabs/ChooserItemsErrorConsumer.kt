/*
 * Rx error callback of a part chooser page load: the error is reported at SILENT level, and the
 * controller's data is not touched, so the last loaded page remains in it.
 */
package app.catalog.tabs

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

/** A page of the part chooser failed to load: the error is logged and the loading ends. */
class ChooserItemsErrorConsumer(
    private val controller: PartChooserController,
    private val onLoadFinished: () -> Unit
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        ErrorEvent(ErrorEvent.ErrorLevel.SILENT, error, null).report()
        onLoadFinished()
        controller.stopLoading()
    }
}
