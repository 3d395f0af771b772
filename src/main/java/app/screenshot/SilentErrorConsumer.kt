/*
 * Casts each value to Throwable and passes it to the owner's error handler at SILENT severity; a
 * value of any other type fails the cast.
 */
package app.screenshot

import app.base.shared.model.logic.errors.ErrorEvent.Report as ErrorReport
import app.base.shared.model.logic.errors.ErrorEvent.Severity as ErrorLevel
import io.reactivex.rxjava3.functions.Consumer

public class SilentErrorConsumer<T : Any>(public val owner: CaptureOwner) :
    Consumer<T> {

    override fun accept(t: T) {
        val e: Throwable = t as Throwable
        owner.errorHandler.handle(ErrorReport(ErrorLevel.SILENT, e))
    }
}
