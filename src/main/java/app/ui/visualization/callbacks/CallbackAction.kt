/*
 * Adapts a lambda to ArAction; perform runs it and discards its result.
 */
package app.ui.visualization.callbacks

import app.ar.ArAction

class CallbackAction(private val callback: () -> Any) : ArAction {
    override fun perform() {
        callback()
    }
}
