package app.screenshot

import app.errors.Errors
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationErrorConsumer(
    val owner: PoiClickSubscription
) : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    // Errors are reported at the displayed level so the user sees them.
    owner.handler.report(Errors.ErrorEvent(Errors.ErrorLevel.DISPLAYED, throwable))
  }
}
