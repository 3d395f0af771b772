package app.screenshot

import app.base.shared.model.logic.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumer(val owner: ConfigPointSubscription) : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    // Stream errors are shown to the user rather than reported silently.
    owner.handler.report(ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, throwable))
  }
}
