/*
 * Builds the configurator's help steps from two parallel string arrays, keeping only the steps
 * whose control button the screen shows.
 */
package app.project.ui

import android.content.Context
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The configurator's help steps: each points at a control button (R.array.configurator_help_steps)
 * with its text (R.array.configurator_help_texts); only the buttons that the screen shows count.
 */
object LinkHandlerFactory {
    /** Step [index] among those whose button is in [buttons], or null past the last one. */
    fun get(context: Context, index: Int, buttons: () -> Collection<ControlsMenu.ControlButton>): StepByStep.Step? {
        // buttons is read once per call, so the index and the total count reflect the buttons
        // shown at that moment.
        val shown = buttons()
        val texts = context.resources.getStringArray(R.array.configurator_help_texts)
        // Each step name must be a ControlButton constant, or valueOf throws. Steps are paired
        // with texts by position before filtering, so texts needs an entry at every step's index.
        val steps = context.resources.getStringArray(R.array.configurator_help_steps)
            .mapIndexed { i, name -> ControlsMenu.ControlButton.valueOf(name) to texts[i] }
            .filter { it.first in shown }
        // With steps A, B and C and only A and C shown, index 1 gives C with a total of 2, and
        // index 2 gives null.
        val (button, text) = steps.getOrNull(index) ?: return null
        // buttonText -1 marks a button with no label, which gives a null title.
        val title = if (button.buttonText != -1) context.getString(button.buttonText) else null
        return StepByStep.Step(StepByStep.Help(StepByStep.Type.BUTTON, button), title, text, index, steps.size)
    }
}
