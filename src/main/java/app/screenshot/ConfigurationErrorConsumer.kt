/*
 * Reports each throwable through the owner's handler as an error event of displayed severity.
 */
package app.screenshot

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationErrorConsumer(
    val owner: PoiClickSubscription
) : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    owner.handler.report(ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, throwable))
  }
}
