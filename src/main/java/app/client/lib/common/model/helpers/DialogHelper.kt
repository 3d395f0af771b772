package app.client.lib.common.model.helpers

import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Tracks the running requests of a screen, so that they stop together when the screen stops.
 */
class DialogHelper {
    private val requests = CompositeDisposable()

    /** Stops every tracked request. */
    fun clear() = requests.clear()
}
