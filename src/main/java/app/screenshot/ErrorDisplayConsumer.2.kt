package app.screenshot

import app.errors.reports.ErrorLevel
import app.errors.reports.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports each stream error at DISPLAYED level through the owner's handler.
 */
public class ErrorDisplayConsumer(public val owner: ConfigurationFlagsOwner) : Consumer<Throwable> {

    public override fun accept(e: Throwable) {
        owner.errorHandler.handle(ErrorReport(ErrorLevel.DISPLAYED, e))
    }
}
