package app.screenshot

import app.errors.Errors
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumer(val owner: ConfigPointSubscription) : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    // Stream errors are shown to the user rather than reported silently.
    owner.handler.report(Errors.ErrorEvent(Errors.ErrorLevel.DISPLAYED, throwable))
  }
}
