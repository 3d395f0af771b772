/*
 * The property's setter is private, so outside code changes the action only through setAction.
 */
package app.configurator.model.toolbox

/** Holds the toolbox's current action; one instance lives in the app controller. */
class ToolboxController {
    /** Null until the user picks one. */
    var action: ToolboxAction? = null
        private set

    fun setAction(action: ToolboxAction) {
        this.action = action
    }
}
