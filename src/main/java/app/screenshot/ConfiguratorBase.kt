/*
 * Gives configurator parts a nullable cache that the session sets later. Every helper checks it
 * first, so calls made before it is set, or after it is cleared, do nothing.
 */
package app.screenshot

import app.configurator.model.ConfiguratorCache

/** A part of the configurator that works on the session's cache once the session gives it one. */
open class ConfiguratorBase {
    var cache: ConfiguratorCache? = null
    var dialogOwner: Any? = null

    /** Runs [block] on the cache; null while the part has none. */
    fun <T> withCache(block: (ConfiguratorCache) -> T): T? = cache?.let(block)

    open fun reset() {}

    /** Runs [action] on the cache; nothing while the part has none. */
    fun sendAction(action: (ConfiguratorCache) -> Unit) {
        cache?.let(action)
    }

    /** Runs [op] on what the configurator's screen is; nothing while the part has no cache. */
    fun controllerOp(op: (ConfigureCaptureHolder) -> Unit) {
        // Also skips when the cache has no capture holder.
        cache?.captureHolder?.let(op)
    }
}
