package app.core.ui

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds the subscriptions of a screen or dialog by key: starting a task under a key disposes the
 * one already running under it, and [clear] disposes them all.
 */
class DialogHelper {
    private val tasks = HashMap<Any, Disposable>()

    fun execute(key: Any, task: () -> Disposable) {
        tasks.remove(key)?.dispose()
        tasks[key] = task()
    }

    fun clear() {
        tasks.values.forEach { it.dispose() }
        tasks.clear()
    }
}
