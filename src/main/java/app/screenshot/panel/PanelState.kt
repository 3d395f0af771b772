/*
 * Only declares the modes the panel can be in and holds no state itself.
 */
package app.screenshot.panel

/** The configuration panel's state: what it is showing. */
class PanelState {
    enum class Mode { NONE, CONFIGURATION }
}
