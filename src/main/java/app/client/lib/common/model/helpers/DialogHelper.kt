/*
 * Keeps one disposable per key in a map that is guarded by locking on the map itself. Every start
 * method goes through execute, and every stop method goes through clear.
 */
package app.client.lib.common.model.helpers

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds the running subscriptions of a screen, dialog or service by key: starting a task under a
 * key disposes the one already running under it, and all can be stopped at once.
 */
class DialogHelper {
    private val running = HashMap<Any, Disposable>()

    /** Starts the task of [key], disposing the one that ran under that key before. */
    fun execute(key: Any, task: () -> Disposable) {
        // The old task is removed while holding the lock but disposed after releasing it, so
        // dispose never runs with the map locked.
        synchronized(running) { running.remove(key) }?.dispose()
        // The task is built outside the lock; if it throws, the key stays empty because the old
        // task was already removed.
        val disposable = task()
        synchronized(running) { running[key] = disposable }
    }

    fun replace(key: Any, task: () -> Disposable) = execute(key, task)

    fun register(key: Any, task: () -> Disposable) = execute(key, task)

    /** Keeps [disposable] under [key], disposing the one kept there before. */
    fun track(key: Any, disposable: Disposable) = execute(key) { disposable }

    /** Disposes every running task. */
    fun clear() {
        // Copies and empties the map while holding the lock, then disposes each task after
        // releasing it.
        synchronized(running) { running.values.toList().also { running.clear() } }.forEach { it.dispose() }
    }

    fun cancelAll() = clear()

    fun disposeAll() = clear()
}
