/*
 * Bridges LiveData to RxJava.
 */
package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import io.reactivex.rxjava3.core.Observable

object RxUtils {
    /** The values that [data] takes from now on, while subscribed (observed on the main thread, as LiveData is). */
    fun <T : Any> toRxObservable(data: LiveData<T>): Observable<T> = Observable.create { emitter ->
        val observer = Observer<T> { emitter.onNext(it) }
        // observeForever has no lifecycle, so the observer is removed only when the subscription
        // is disposed, through setCancellable; LiveData requires this call on the main thread.
        data.observeForever(observer)
        emitter.setCancellable { data.removeObserver(observer) }
    }
}
