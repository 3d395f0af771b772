/*
 * Returns the keys of the control menu's buttons that currently have a view, skipping those
 * without one.
 */
package app.ui.visualization.callbacks

import app.visualization.menu.ControlsMenu

/** The control buttons that the bars of [view] show. */
class ButtonsGetter(private val view: VisualizationView) : () -> Collection<ControlsMenu.ControlButton> {
    override fun invoke(): Collection<ControlsMenu.ControlButton> = view.controlsMenu.buttons.filterValues { it.view != null }.keys
}
