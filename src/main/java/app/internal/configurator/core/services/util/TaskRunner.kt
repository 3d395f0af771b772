/*
 * Each name maps to the wrapper posted on the main Handler. The wrapper removes its own entry
 * before running the task, so a task that has already run is not cancelled later.
 */
package app.internal.configurator.core.services.util

import android.os.Handler
import android.os.Looper

/**
 * Runs named tasks on the main thread; a task posted under a name replaces the one still waiting
 * under it, and [cancelAll] drops those still waiting.
 */
class TaskRunner {
    private val handler = Handler(Looper.getMainLooper())
    private val waiting = HashMap<String, Runnable>()

    fun post(name: String, task: Runnable) {
        // removeCallbacks drops the earlier wrapper only if it hasn't run yet; a wrapper that has
        // run already left the map.
        waiting.remove(name)?.let { handler.removeCallbacks(it) }
        val run = Runnable {
            waiting.remove(name)
            task.run()
        }
        waiting[name] = run
        handler.post(run)
    }

    fun cancelAll() {
        waiting.values.forEach { handler.removeCallbacks(it) }
        waiting.clear()
    }
}
