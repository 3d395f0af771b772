package app.configurator.model.toolbox

/** Holds the toolbox's current action; one instance lives in the app controller. */
class ToolboxController {
    var action: ToolboxAction = ToolboxAction.NO_TOOLBOX
        private set

    fun setAction(action: ToolboxAction) {
        this.action = action
    }
}
