/*
 * Runs each queued action on whatever thread delivers it to this consumer.
 */
package app.catalog.tabs

import io.reactivex.rxjava3.functions.Consumer

object ActionRunner : Consumer<() -> Unit> {
    override fun accept(action: () -> Unit) {
        action.invoke()
    }
}
