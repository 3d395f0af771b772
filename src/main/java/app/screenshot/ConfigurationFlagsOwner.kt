/*
 * Turns two switches into Rx streams at construction: each checked change goes to its consumer and
 * each error to an error consumer. Dispose ends both subscriptions, which also clears the
 * switches' listeners. The consumers receive this owner, reach the cache through outer and report
 * through errorHandler.
 */
package app.screenshot

import android.widget.CompoundButton
import app.analytics2.AppController
import app.base.shared.model.logic.errors.ErrorEvent
import app.configurator.model.ConfiguratorCache
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Listens, for the part chooser's view, to its apply-everywhere and opacity switches: each change
 * goes to the configurator's configuration flags ([ConfiguratorCache.configurationFlags]).
 */
class ConfigurationFlagsOwner(val outer: ConfiguratorCache, applyEverywhere: CompoundButton, opacity: CompoundButton) {
    val errorHandler = ErrorHandler()

    private val disposables = CompositeDisposable(
        checkedChanges(applyEverywhere).subscribe(ApplyFlagConsumer(this), ErrorDisplayConsumer(this)),
        checkedChanges(opacity).subscribe(ScreenshotToggleConsumer(this), DisplayErrorConsumer(this)),
    )

    fun dispose() = disposables.dispose()

    /** The states that [button] takes, until the subscription ends. */
    private fun checkedChanges(button: CompoundButton): Observable<Boolean> = Observable.create { emitter ->
        button.setOnCheckedChangeListener { _, checked -> emitter.onNext(checked) }
        // Disposing removes the listener so the button stops holding the emitter. A button keeps
        // only one such listener, so a second subscription on the same button would replace the
        // first one's.
        emitter.setCancellable { button.setOnCheckedChangeListener(null) }
    }

    /** Errors go to the app's implementation. */
    inner class ErrorHandler {
        fun handle(report: ErrorEvent.Report) = AppController.implementation.report(report)
    }
}

/** The name that the opacity switch's consumers give the owner. */
typealias ChooserConfigurationOwner = ConfigurationFlagsOwner
