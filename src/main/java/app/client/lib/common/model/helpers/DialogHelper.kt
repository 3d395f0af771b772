package app.client.lib.common.model.helpers

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Tracks the running requests of a screen, so that they stop together when the screen stops.
 */
class DialogHelper {
    private val requests = CompositeDisposable()
    private val keyed = HashMap<Any, Disposable>()

    /** Stops every tracked request. */
    fun clear() {
        requests.clear()
        keyed.clear()
    }

    /** Starts the request of [key], stopping the one that ran under that key before. */
    fun replace(key: Any, request: () -> Disposable) {
        keyed.remove(key)?.let(requests::remove)
        request().also {
            keyed[key] = it
            requests.add(it)
        }
    }
}
