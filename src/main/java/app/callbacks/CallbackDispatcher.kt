/*
 * Keeps bound delegates in bind order. Binding a delegate again moves it to the end, and current
 * skips inactive delegates, walking back from the newest.
 */
package app.callbacks

import app.controllers.BoundCallbackDelegate

/** The controllers bound to take the configurator's callbacks, the last bound first. */
object CallbackDispatcher {
    private val delegates = ArrayList<BoundCallbackDelegate>()

    @JvmStatic
    fun bindCallbackDelegate(delegate: BoundCallbackDelegate) {
        delegates.remove(delegate)
        delegates.add(delegate)
    }

    @JvmStatic
    fun unbindCallbackDelegate(delegate: BoundCallbackDelegate) {
        delegates.remove(delegate)
    }

    /** The active delegate bound last, if any. */
    @JvmStatic
    fun current(): BoundCallbackDelegate? = delegates.lastOrNull { it.isActive() }
}
