/*
 * Its only value, NO_TOOLBOX, is the state without a toolbox.
 */
package app.configurator.model.toolbox

/** What the configurator's toolbox shows; a closed title bar sets NO_TOOLBOX. */
enum class ToolboxAction {
    NO_TOOLBOX,
}
