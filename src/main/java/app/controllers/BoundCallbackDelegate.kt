/*
 * Implementers report through isActive whether they take the callbacks right now.
 */
package app.controllers

/** A controller that takes the configurator's callbacks while it is active. */
interface BoundCallbackDelegate {
    fun isActive(): Boolean
}
