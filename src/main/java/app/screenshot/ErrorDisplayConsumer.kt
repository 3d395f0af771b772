/*
 * Wraps each throwable in a displayed-severity error report and passes it to a reporting function.
 * The secondary constructors take that function from a subscription's handler or a flags owner's
 * error handler.
 */
package app.screenshot

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumer(private val report: (ErrorEvent.Report) -> Unit) : Consumer<Throwable> {
  constructor(owner: ConfigPointSubscription) : this({ owner.handler.report(it) })

  constructor(owner: ConfigurationFlagsOwner) : this({ owner.errorHandler.handle(it) })

  override fun accept(throwable: Throwable) {
    report(ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, throwable))
  }
}
