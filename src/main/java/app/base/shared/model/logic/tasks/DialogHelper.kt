package app.base.shared.model.logic.tasks

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Keeps the running subscriptions by key: starting one under a key disposes the former one, and
 * all can be cancelled at once.
 */
class DialogHelper {
    private val running = HashMap<Any, Disposable>()

    fun execute(key: Any, task: () -> Disposable) {
        synchronized(running) { running.remove(key) }?.dispose()
        val disposable = task()
        synchronized(running) { running[key] = disposable }
    }

    fun cancelAll() {
        synchronized(running) { running.values.toList().also { running.clear() } }.forEach { it.dispose() }
    }
}
