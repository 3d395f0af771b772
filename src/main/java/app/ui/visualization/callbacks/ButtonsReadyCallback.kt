/*
 * A ControlsMenu callback whose execute only constructs a RefreshReceiver for the view;
 * ShowButtonsTask ignores what it returns.
 */
package app.ui.visualization.callbacks

import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.activities.fragments.visualization.RefreshReceiver

/** The bars of [view] are built: their buttons take the states of the moment. */
class ButtonsReadyCallback(private val view: VisualizationView) : ControlsMenu.Callback {
    override fun execute() = RefreshReceiver(view)
}
