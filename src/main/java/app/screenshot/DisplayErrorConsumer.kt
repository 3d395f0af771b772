/*
 * Casts each received value to Throwable and reports it to the owner's error handler at DISPLAYED
 * severity; a value of any other type fails the cast.
 */
package app.screenshot

import app.base.shared.model.logic.errors.ErrorEvent.Severity as ErrorLevel
import app.base.shared.model.logic.errors.ErrorEvent.Report as ErrorReport
import io.reactivex.rxjava3.functions.Consumer

public class DisplayErrorConsumer<T : Any>(public val owner: ChooserConfigurationOwner) :
    Consumer<T> {

    override fun accept(t: T) {
        val e: Throwable = t as Throwable
        owner.errorHandler.handle(ErrorReport(ErrorLevel.DISPLAYED, e))
    }
}
